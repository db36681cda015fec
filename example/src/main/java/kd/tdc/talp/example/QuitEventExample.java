/*
 * Plays the business event center's part for QuitEventServicePlugin, as the host platform would:
 * sets the current user, stores two change records (a leave, event 1070, and another event) with
 * each employee's talent pool, reserve talent, recommendation and entry/exit bills, hands in the
 * event and prints what the leave changed. Then it hands in an event that matches no record.
 * Run: mvn -q compile exec:java
 */
package kd.tdc.talp.example;

import java.util.Arrays;
import java.util.Collections;

import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.business.event.QuitEventServicePlugin;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

public class QuitEventExample {
    /**
     * Entity number of the entry/exit pool bills, used both to store each employee's three bills
     * and to print them.
     */
    private static final String BILL = "talp_entryexitpoolbase";

    public static void main(String[] args) {
        // Set before any handling, so fields stamped with the current user, such as terminater in
        // the print below, have an id to take.
        RequestContext.get().setCurrUserId(1001L);
        // Each call gives one employee their own pool and bills. Only the first change record
        // carries event 1070, the leave.
        long leaveRecord = storeEmployee(2001L, 1070L);
        long otherRecord = storeEmployee(2002L, 1080L);

        System.out.println("== leave event, keys: record of event 1070, record of event 1080, blank");
        // The leave key is padded with spaces and sits next to the event-1080 record and a blank
        // key. The printed rows then show which employee's data the handling changed.
        Object result = new QuitEventServicePlugin().handleEvent(new EntityEvent(1L, "hpfs_chgrecord_change", "hpfs",
                Arrays.asList(" " + leaveRecord + " ", String.valueOf(otherRecord), "")));
        System.out.println("handleEvent returned: " + result);
        print("tdcs_talentpool", "inpoolnum");
        print("tdcs_reservetalent", "employee,inpoolstatus,billno");
        print("talp_recommendbasebill", "employee,billstatus,handlestatus");
        print(BILL, "employee,applytype,isexistsworkflow,billstatus,businessstatus,terminater");
        // Lists any operation the handling ran through OperationServiceHelper, with the entity and
        // bill id it targeted.
        print(OperationServiceHelper.RECORD_ENTITY, "operatekey,entitynumber,billid");
        System.out.println("(handle status " + HandleStatusEnum.IGNORED.getStatus() + " = IGNORED, business status "
                + EntryExitPoolStatusEnum.TERMINATED.getStatus() + " = TERMINATED, bill status D = discarded)");

        System.out.println("== event whose key matches no record");
        // Key 999999 matches no stored record. The recommendation bills are printed again to show
        // whether anything changed.
        result = new QuitEventServicePlugin().handleEvent(new EntityEvent(2L, "hpfs_chgrecord_change", "hpfs",
                Collections.singletonList("999999")));
        System.out.println("handleEvent returned: " + result);
        print("talp_recommendbasebill", "employee,billstatus,handlestatus");
    }

    /** Stores one employee's pool rows and bills, and the change record of the event; gives its id. */
    private static long storeEmployee(long employee, long chgEvent) {
        // A pool of 5 people in org 1. Its id ties all rows below to the same pool.
        long pool = store("tdcs_talentpool", "createorg", 1L, "inpoolnum", 5);
        store("tdcs_reservetalent", "employee", employee, "talentpool", pool, "inpoolstatus", "1");
        // A recommendation that is submitted (B), recommended and still BE_HANDLE.
        store("talp_recommendbasebill", "employee", employee, "recommendintopool", pool, "billstatus", "B",
                "recommendstatus", RecommendStatusEnum.RECOMMENDED.getStatus(),
                "handlestatus", HandleStatusEnum.BE_HANDLE.getStatus());
        // Two join bills awaiting submission that differ only in the workflow flag, so the output
        // contrasts the two.
        for (boolean workflow : new boolean[]{false, true}) {
            store(BILL, "employee", employee, "talentpool", pool, "applytype", ApplyTypeEnum.IN_POOL_PAGE.getApplyType(),
                    "isexistsworkflow", workflow, "billstatus", "B",
                    "businessstatus", EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL.getStatus());
        }
        // An audited batch exit bill already OUT_TO_POOL, with batch id 1.
        store(BILL, "employee", employee, "talentpool", pool, "applytype", ApplyTypeEnum.BATCH_OUT_POOL_PAGE.getApplyType(),
                "batchid", 1L, "billstatus", "C", "businessstatus", EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus());
        // The event number lives on the nested change category, not on the record itself.
        DynamicObject chgCategory = new DynamicObject(1L);
        chgCategory.set("chgevent", chgEvent);
        // The returned record id is what main hands to the plugin as an event key.
        return store("hpfs_chgrecord", "employee", employee, "billno", "CHG-" + employee, "chgcategory", chgCategory);
    }

    /**
     * Takes name/value pairs, with names at even positions. An odd-length array fails at i + 1.
     * The row starts with id 0, and the id is read only after save, so the result is whatever save
     * put into the row.
     */
    private static long store(String entity, Object... namesAndValues) {
        DynamicObject row = new DynamicObject(0L);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        new HRBaseServiceHelper(entity).save(new DynamicObject[]{row});
        return row.getLong("id");
    }

    /**
     * An empty filter array selects every row of the entity. Only the named fields are fetched.
     */
    private static void print(String entity, String fields) {
        System.out.println(entity + ":");
        Arrays.stream(new HRBaseServiceHelper(entity).query(fields, new QFilter[0]))
                .forEach(row -> System.out.println("  " + row));
    }
}
