/*
 * Tests QuitEventServicePlugin by seeding two employees with the same set of pool data and then
 * firing an entity event whose business keys name their change records. Only the employee whose
 * change record carries event 1070 must have that data changed, and the test checks each kind of
 * row after the event. A key that is not a number must throw, and a key that matches no record
 * must leave everything as it was.
 */
package kd.tdc.talp.business.event;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tdc.talp.business.StoreTestBase;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;
import kd.tdc.tdcs.enums.common.BillStatusEnum;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class QuitEventServicePluginTest extends StoreTestBase {

    private static final String BASE = "talp_entryexitpoolbase";

    /** Seeds one employee's pool, reserve talent, recommendation and bills; gives their ids. */
    static long[] seedEmployee(long employee) {
        long pool = save("tdcs_talentpool", "createorg", 1L, "inpoolnum", 3);
        long talent = save("tdcs_reservetalent", "employee", employee, "talentpool", pool, "inpoolstatus", "1");
        long recommend = save("talp_recommendbasebill", "employee", employee, "billstatus", "B",
                "recommendstatus", RecommendStatusEnum.RECOMMENDED.getStatus(), "handlestatus", HandleStatusEnum.BE_HANDLE.getStatus());
        long noFlow = save(BASE, "employee", employee, "talentpool", pool, "applytype", ApplyTypeEnum.IN_POOL_PAGE.getApplyType(),
                "businessstatus", EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL.getStatus(), "billstatus", "A", "isexistsworkflow", false);
        long flow = save(BASE, "employee", employee, "talentpool", pool, "applytype", ApplyTypeEnum.IN_POOL_PAGE.getApplyType(),
                "businessstatus", EntryExitPoolStatusEnum.INTO_POOL.getStatus(), "billstatus", "B", "isexistsworkflow", true);
        long batch = save(BASE, "employee", employee, "talentpool", pool, "applytype", ApplyTypeEnum.BATCH_OUT_POOL_PAGE.getApplyType(),
                "businessstatus", EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus(), "billstatus", "C", "batchid", 99L);
        return new long[]{pool, talent, recommend, noFlow, flow, batch};
    }

    /**
     * The change category is an object with id 5 that carries the event number. The bill number
     * CHG-employee is later expected to be copied onto the reserve talent.
     */
    static long chgRecord(long employee, long event) {
        DynamicObject category = new DynamicObject(5L);
        category.set("chgevent", event);
        return save("hpfs_chgrecord", "employee", employee, "billno", "CHG-" + employee, "chgcategory", category);
    }

    @Test
    void leaveEndsTheLeavingEmployeesPoolLife() {
        long[] leaving = seedEmployee(11L);
        long[] staying = seedEmployee(12L);
        long leave = chgRecord(11L, 1070L);
        long other = chgRecord(12L, 1080L);

        // The keys are padded with spaces and include an empty string, so the plugin is expected
        // to trim them and skip blanks.
        Object result = new QuitEventServicePlugin().handleEvent(new EntityEvent(1L, "chgrecord_change", "hpfs",
                Arrays.asList(" " + leave + " ", "" + other, "")));

        assertNull(result);
        assertEquals(HandleStatusEnum.IGNORED.getStatus(), load("talp_recommendbasebill", leaving[2]).getString("handlestatus"));
        DynamicObject noFlow = load(BASE, leaving[3]);
        assertEquals(BillStatusEnum.DISCARD.getBillStatus(), noFlow.getString("billstatus"));
        assertEquals(EntryExitPoolStatusEnum.TERMINATED.getStatus(), noFlow.getString("businessstatus"));
        assertEquals(USER, noFlow.getLong("terminater"));
        // The workflow bill is not changed directly: a single terminate operation is recorded for
        // it, and its business status stays INTO_POOL in the store.
        DynamicObject[] terminates = all(OperationServiceHelper.RECORD_ENTITY, new QFilter("operatekey", QCP.equals, "terminate"));
        assertEquals(1, terminates.length);
        assertEquals(leaving[4], terminates[0].getLong("billid"));
        assertEquals(EntryExitPoolStatusEnum.INTO_POOL.getStatus(), load(BASE, leaving[4]).getString("businessstatus"));
        DynamicObject batch = load(BASE, leaving[5]);
        assertEquals(EntryExitPoolStatusEnum.TERMINATED.getStatus(), batch.getString("businessstatus"));
        // The batch bill is terminated, but its bill status C is kept, unlike the bill without
        // workflow, which is discarded.
        assertEquals("C", batch.getString("billstatus"));
        DynamicObject talent = load("tdcs_reservetalent", leaving[1]);
        assertEquals("0", talent.getString("inpoolstatus"));
        assertEquals("CHG-11", talent.getString("billno"));
        // Leaving the pool drops the pool's count from 3 to 2.
        assertEquals(2L, load("tdcs_talentpool", leaving[0]).getLong("inpoolnum"));

        // The employee whose change record carries event 1080 keeps every status and the pool
        // count of 3.
        assertEquals(HandleStatusEnum.BE_HANDLE.getStatus(), load("talp_recommendbasebill", staying[2]).getString("handlestatus"));
        assertEquals("A", load(BASE, staying[3]).getString("billstatus"));
        assertEquals(EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus(), load(BASE, staying[5]).getString("businessstatus"));
        assertEquals("1", load("tdcs_reservetalent", staying[1]).getString("inpoolstatus"));
        assertEquals(3L, load("tdcs_talentpool", staying[0]).getLong("inpoolnum"));
    }

    @Test
    void badKeyThrowsAndUnknownRecordChangesNothing() {
        long[] employee = seedEmployee(11L);
        QuitEventServicePlugin plugin = new QuitEventServicePlugin();

        // "12a" cannot be parsed as an id, so the event fails with KDBizException rather than
        // being skipped.
        assertThrows(KDBizException.class, () -> plugin.handleEvent(new EntityEvent(1L, "e", "s", Collections.singletonList("12a"))));
        // An id with no change record is ignored: the result is null and the seeded rows stay
        // unchanged.
        assertNull(plugin.handleEvent(new EntityEvent(1L, "e", "s", Collections.singletonList("424242"))));
        assertEquals(HandleStatusEnum.BE_HANDLE.getStatus(), load("talp_recommendbasebill", employee[2]).getString("handlestatus"));
        assertEquals("1", load("tdcs_reservetalent", employee[1]).getString("inpoolstatus"));
    }
}
