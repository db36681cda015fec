/*
 * Stand-in for the host platform's operation service. An operation's own plug-ins are the
 * platform's, so it changes no bill: it records the call, one row per bill of the stand-in entity
 * RECORD_ENTITY (operatekey, entitynumber, billid, variables), and returns a result in which every bill passed.
 */
package kd.bos.servicehelper.operation;

import java.util.HashMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationServiceHelper {
    public static final String RECORD_ENTITY = "bos_operationrecord";

    public static OperationResult executeOperate(String operateKey, String entityNumber, DynamicObject[] bills, OperateOption option) {
        HRBaseServiceHelper records = new HRBaseServiceHelper(RECORD_ENTITY);
        OperationResult result = new OperationResult();
        for (DynamicObject bill : bills) {
            DynamicObject record = records.generateEmptyDynamicObject();
            record.set("operatekey", operateKey);
            record.set("entitynumber", entityNumber);
            record.set("billid", bill.getLong("id"));
            record.set("variables", new HashMap<>(option.getVariables()));
            records.save(new DynamicObject[]{record});
            result.getSuccessPkIds().add(bill.getLong("id"));
        }
        return result;
    }
}
