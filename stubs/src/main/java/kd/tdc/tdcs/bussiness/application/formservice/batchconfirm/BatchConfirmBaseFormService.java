/*
 * Stand-in for the shared talent module's base of batch-operation form services. A form plug-in
 * calls handleValidateResult after validation; when some but not all selected rows failed, the
 * operation's own service handles it in handleValidateResultForSomeFail.
 */
package kd.tdc.tdcs.bussiness.application.formservice.batchconfirm;

import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

public abstract class BatchConfirmBaseFormService {

    /** True when the partial failure was handled. */
    public boolean handleValidateResult(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        int failSize = operationResult.getFailPkIds().size();
        int allRowsSize = operationResult.getSuccessPkIds().size() + failSize;
        if (failSize > 0 && failSize < allRowsSize) {
            return handleValidateResultForSomeFail(operationResult, operate, allRowsSize, failSize, formPlugin);
        }
        return false;
    }

    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
                                                      int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        return false;
    }

    protected abstract List<HRExportHeadObject> createExcelHeadData(FormOperate operate);

    protected abstract List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
                                                                       AbstractFormPlugin formPlugin);
}
