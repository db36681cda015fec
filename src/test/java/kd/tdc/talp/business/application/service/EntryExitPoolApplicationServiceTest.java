/*
 * Checks EntryExitPoolApplicationService on saved entry/exit bills, talent pools and reserve
 * talent rows. The effectiveness tests pin that exits are applied before entries and that each
 * part rolls back on its own. In a failed exit, entries never run. In a failed entry, exits
 * already applied stay. Other tests cover picking the new-bill page by operation key, stopping an
 * employee's open bills on leave, and partial bill updates by both the single and the batch
 * service.
 */
package kd.tdc.talp.business.application.service;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tdc.talp.business.StoreTestBase;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.common.enums.entryexitpool.JumpEntryExitPoolEnum;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

import static kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum.*;
import static org.junit.jupiter.api.Assertions.*;

class EntryExitPoolApplicationServiceTest extends StoreTestBase {
    private static final String BASE = "talp_entryexitpoolbase";
    private final EntryExitPoolApplicationService service = new EntryExitPoolApplicationService();

    /**
     * Builds an audited (C) bill for employee 11 with the given business status. Pairs passed in
     * more come later and so override these defaults, for example employee 12.
     */
    private static long bill(EntryExitPoolStatusEnum status, Object... more) {
        return save(BASE, with(new Object[]{"businessstatus", status.getStatus(), "billstatus", "C", "employee", 11L}, more));
    }

    private static String status(long billId) {
        return load(BASE, billId).getString("businessstatus");
    }

    @Test
    void dueBillsTakeEffect() {
        long pool = save("tdcs_talentpool", "inpoolnum", 4);
        long exitPool = save("tdcs_talentpool", "inpoolnum", 4);
        long outTalent = save("tdcs_reservetalent", "employee", 11L, "talentpool", exitPool, "inpoolstatus", "1");
        long entry = bill(INTO_POOL, "talentpool", pool, "intopooldate", day(0), "entryentity", entries(501L));
        long later = bill(INTO_POOL, "talentpool", pool, "intopooldate", day(1));
        long exit = bill(OUT_TO_POOL, "talentpool", exitPool, "outofpooldate", day(-1));
        long noDate = bill(OUT_TO_POOL, "talentpool", exitPool);

        service.effectiveEntryExitPool();

        DynamicObject entered = load(BASE, entry);
        // A bill that takes effect is stamped with the current user as modifier and with a modify
        // time.
        assertEquals(IN_POOL.getStatus(), entered.getString("businessstatus"));
        assertEquals(USER, entered.getLong("modifier"));
        assertNotNull(entered.getDate("modifytime"));
        assertEquals(INTO_POOL.getStatus(), status(later));
        assertEquals(OUT_POOL.getStatus(), status(exit));
        assertEquals(OUT_TO_POOL.getStatus(), status(noDate));
        // The exit sets the employee's reserve talent row in the exit pool to status 0.
        assertEquals("0", load("tdcs_reservetalent", outTalent).getString("inpoolstatus"));
        // The exit turned the earlier row to 0, so the one row in status 1 is the new talent from
        // the entry bill. It takes the bill's pool and the recommend id 501 of its entry row.
        DynamicObject[] newTalents = all("tdcs_reservetalent", new QFilter("inpoolstatus", QCP.equals, "1"));
        assertEquals(1, newTalents.length);
        assertEquals(pool, newTalents[0].getLong("talentpool"));
        assertEquals(501L, newTalents[0].getLong("entryentity.recommendid"));
        // One entry raises the pool from 4 to 5 and one exit lowers the exit pool from 4 to 3. The
        // bills that are not due add nothing.
        assertEquals(5L, load("tdcs_talentpool", pool).getLong("inpoolnum"));
        assertEquals(3L, load("tdcs_talentpool", exitPool).getLong("inpoolnum"));
    }

    @Test
    void failedExitRollsBackAndLeavesEntries() {
        long pool = save("tdcs_talentpool", "inpoolnum", 4);
        long entry = bill(INTO_POOL, "talentpool", pool, "intopooldate", day(0));
        long exit = bill(OUT_TO_POOL, "talentpool", 424242L, "outofpooldate", day(0));

        KDBizException thrown = assertThrows(KDBizException.class, service::effectiveEntryExitPool);

        assertEquals("出池生效失败。", thrown.getMessage());
        assertEquals(OUT_TO_POOL.getStatus(), status(exit));
        assertEquals(INTO_POOL.getStatus(), status(entry));
        assertEquals(4L, load("tdcs_talentpool", pool).getLong("inpoolnum"));
    }

    @Test
    void failedEntryRollsBackEntriesOnly() {
        // Here the entry bill's pool is missing. The exit still takes effect (OUT_POOL, count 3),
        // while the entry part leaves no reserve talent row.
        long pool = save("tdcs_talentpool", "inpoolnum", 4);
        long exit = bill(OUT_TO_POOL, "talentpool", pool, "outofpooldate", day(0));
        long entry = bill(INTO_POOL, "talentpool", 424242L, "intopooldate", day(0));

        KDBizException thrown = assertThrows(KDBizException.class, service::effectiveEntryExitPool);

        assertEquals("入池生效失败。", thrown.getMessage());
        assertEquals(INTO_POOL.getStatus(), status(entry));
        assertEquals(0, all("tdcs_reservetalent").length);
        assertEquals(OUT_POOL.getStatus(), status(exit));
        assertEquals(3L, load("tdcs_talentpool", pool).getLong("inpoolnum"));
    }

    @Test
    void newBillPageFollowsTheOperationKey() {
        // Each of the four keys must open its own form as a new bill in a new main tab. The count
        // check keeps this table in step with JumpEntryExitPoolEnum. Unknown and null keys give
        // null because no constant's key equals them.
        String[][] keys = {{"newentrypool", "talp_entrypoolbill"}, {"newexitpool", "talp_exitpoolbill"},
                {"newbentrypool", "talp_bentrypoolbill"}, {"newbexitpool", "talp_bexitpoolbill"}};
        for (String[] key : keys) {
            BillShowParameter page = service.buildFormShowParameter(key[0]);
            assertEquals(key[1], page.getFormId());
            assertEquals(OperationStatus.ADDNEW, page.getStatus());
            assertEquals(ShowType.MainNewTabPage, page.getOpenStyle().getShowType());
        }
        assertEquals(keys.length, JumpEntryExitPoolEnum.values().length);
        assertNull(service.buildFormShowParameter("unknown"));
        assertNull(service.buildFormShowParameter(null));
    }

    @Test
    void leaveStopsEachKindOfOpenBill() {
        // Five bills cover each case. An exit with a workflow is expected to be handled as one
        // logged operation on talp_exitpoolbill, leaving its status unchanged. An exit without a
        // workflow is discarded (D) and TERMINATED. A batch entry is TERMINATED with the current
        // user as terminater and a fixed idea, and stays audited. The in-pool bill and employee
        // 12's bill are untouched.
        String out = ApplyTypeEnum.OUT_POOL_PAGE.getApplyType();
        long exitFlow = bill(BE_SUBMIT_OUT_TO_POOL, "applytype", out, "isexistsworkflow", true);
        long exitNoFlow = bill(OUT_TO_POOL, "applytype", out, "isexistsworkflow", false);
        long batchEntry = bill(INTO_POOL, "applytype", ApplyTypeEnum.BATCH_IN_POOL_PAGE.getApplyType());
        long closed = bill(IN_POOL, "applytype", out, "isexistsworkflow", false);
        long otherEmployee = bill(OUT_TO_POOL, "applytype", out, "isexistsworkflow", false, "employee", 12L);

        service.leaveStopEntryExitBill(11L);

        DynamicObject[] operations = all(OperationServiceHelper.RECORD_ENTITY);
        assertEquals(1, operations.length);
        assertEquals(exitFlow, operations[0].getLong("billid"));
        assertEquals("talp_exitpoolbill", operations[0].getString("entitynumber"));
        assertEquals(BE_SUBMIT_OUT_TO_POOL.getStatus(), status(exitFlow));
        assertEquals("D", load(BASE, exitNoFlow).getString("billstatus"));
        assertEquals(TERMINATED.getStatus(), status(exitNoFlow));
        DynamicObject batch = load(BASE, batchEntry);
        assertEquals(TERMINATED.getStatus(), batch.getString("businessstatus"));
        assertEquals(USER, batch.getLong("terminater"));
        assertEquals("员工离职，自动终止。", batch.getString("terminationidea"));
        assertEquals("C", batch.getString("billstatus"));
        assertEquals(IN_POOL.getStatus(), status(closed));
        assertEquals(OUT_TO_POOL.getStatus(), status(otherEmployee));

        // Employee 13 has no bills, so no further operation is logged.
        service.leaveStopEntryExitBill(13L);
        assertEquals(1, all(OperationServiceHelper.RECORD_ENTITY).length);
    }

    @Test
    void savingBillsWritesTheChangedFields() {
        long single = bill(INTO_POOL, "remark", "kept");
        long batch = save("talp_bentryexitpoolbase", "billno", "B1", "remark", "kept");
        DynamicObject singleChange = new DynamicObject(single);
        singleChange.set("businessstatus", TERMINATED.getStatus());
        DynamicObject batchChange = new DynamicObject(batch);
        batchChange.set("billno", "B2");

        service.updateEntryExitPoolBills(new DynamicObject[]{singleChange});
        new BEntryExitPoolApplicationService().updateEntryExitPoolBills(new DynamicObject[]{batchChange});

        assertEquals(TERMINATED.getStatus(), status(single));
        assertEquals("kept", load(BASE, single).getString("remark"));
        assertEquals("B2", load("talp_bentryexitpoolbase", batch).getString("billno"));
        assertEquals("kept", load("talp_bentryexitpoolbase", batch).getString("remark"));
    }
}
