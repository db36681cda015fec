/*
 * Adds helpers to the common form service that empty the listed header fields or entry-row fields
 * on a data model.
 */
package kd.tdc.talp.business.application.service;

import java.util.Arrays;

import kd.bos.entity.datamodel.IDataModel;
import kd.tdc.tdcs.bussiness.application.formservice.FormCommonService;

public class FormBasicService extends FormCommonService {

    /**
     * 清除字段值
     *
     * @param model  界面模型
     * @param fields 字段
     */
    public void clearFiledValue(IDataModel model, String... fields){
        // Each named field is set to null in the order given; passing no field names changes
        // nothing.
        Arrays.stream(fields).forEach(field -> model.setValue(field,null));
    }

    /**
     * 清除字段值
     *
     * @param model     界面模型
     * @param rowIndex  行号
     * @param fields    字段
     */
    public void clearEntryFiledValue(IDataModel model, int rowIndex, String... fields){
        // Only the given row of the entry is cleared; rowIndex is passed to the model unchanged
        // for every field.
        Arrays.stream(fields).forEach(field -> model.setValue(field,null, rowIndex));
    }
}
