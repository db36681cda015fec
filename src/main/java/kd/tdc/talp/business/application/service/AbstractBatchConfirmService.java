/*
 * Supplies the confirmation step for a batch operation in which only some selected rows pass
 * validation, plus two helpers that turn dates into text. When some rows fail, the inherited
 * validation flow calls the override here. It builds localized labels and an exportable list of
 * the rows, then opens a confirmation page over the calling form. The user's answer comes back to
 * that form plugin through a close callback named after the operation key.
 */
package kd.tdc.talp.business.application.service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.tdcs.bussiness.application.formservice.batchconfirm.BatchConfirmBaseFormService;
import kd.tdc.tdcs.bussiness.infrastructure.utils.ConfirmPageUtil;

public abstract class AbstractBatchConfirmService extends BatchConfirmBaseFormService {

    /**
     * Returning true tells the base flow that the partial failure has been handled by showing the
     * confirmation page.
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult,
                                                      FormOperate operate,
                                                      int allRowsSize,
                                                      int failSize,
                                                      AbstractFormPlugin formPlugin){
        String opName= operate.getOperateName().getLocaleValue();
        String allNumLbl=ResManager.loadKDString("共选中数据：{0}",
                "AbstractBatchConfirmService_0",
                "tdc-talp-formplugin",new Object[]{allRowsSize});
        // The passing count is the selected total minus the failures. For example, 10 rows
        // selected with 3 failing gives "7" in the passing label and "3" in the skipped label.
        String fitNumLbl=""+(allRowsSize-failSize);
        String fitLbl=ResManager.loadKDString("符合条件，可操作{0}的数据：",
                "AbstractBatchConfirmService_1", "tdc-talp-formplugin", new Object[]{opName});
        String noFitNumLbl=""+failSize;
        String noFitLbl=ResManager.loadKDString("不符合条件，将自动为您跳过的数据：",
                "AbstractBatchConfirmService_2", "tdc-talp-formplugin",new Object[]{});
        String excelName = ResManager.loadKDString("{0}操作确认数据",
                "AbstractBatchConfirmService_3",
                "tdc-talp-formplugin", new Object[]{opName});
        String finalLbl = ResManager.loadKDString("{0}选中的数据，确定要继续吗？",
                "AbstractBatchConfirmService_4",
                "tdc-talp-formplugin", new Object[]{opName});

        // The header and data rows come from the inherited builders and become the Excel file the
        // user can download from the confirmation page.
        List<HRExportHeadObject> headDataList = this.createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = this.createExcelExportData(operationResult, operate, formPlugin);

        FormShowParameter confirmPage=
                 ConfirmPageUtil.getBatchConfirmPage(allNumLbl,fitNumLbl,fitLbl,
                        noFitNumLbl,noFitLbl,finalLbl,excelName,exportDataList,headDataList, new Map[0]);
        // The callback action id is the operation key, so the plugin's close handler can tell
        // which batch operation the user confirmed.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, operate.getOperateKey()));
        confirmPage.setCaption(ResManager.loadKDString("操作确认",
                "AbstractBatchConfirmService_5",
                "tdc-talp-formplugin", new Object[]{}));
        formPlugin.getView().showForm(confirmPage);
        return true;
    }

    /**
     * A null date becomes an empty string rather than an error. Any other date is formatted as
     * year-month-day only, for example 2024-03-05.
     */
    public static String parseDateToStr(Date date){
        if (Objects.isNull(date)){
            return "";
        }
        return HRDateTimeUtils.format(date, "yyyy-MM-dd");
    }

    /**
     * Works like parseDateToStr but keeps the time of day in 24-hour form, such as 2024-03-05
     * 14:07:09, and also returns "" for null.
     */
    public static String parseDateTimeToStr(Date date){
        if (Objects.isNull(date)){
            return "";
        }
        return HRDateTimeUtils.format(date, "yyyy-MM-dd HH:mm:ss");
    }
}
