package kd.tdc.talp.business.domain.pool;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.talp.business.StoreTestBase;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

import static kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum.*;
import static org.junit.jupiter.api.Assertions.*;

class EntryExitPoolQueryHelperTest extends StoreTestBase {
    private static final String BASE = "talp_entryexitpoolbase";

    /**
     * Saves one single bill for employee 11 in pool 21, with one entry row per recommendation id,
     * and gives its id, so every bill in a test shares the same employee and pool.
     */
    private static long bill(String status, long batchId, long... recommendIds) {
        return save(BASE, "employee", 11L, "talentpool", 21L, "businessstatus", status, "batchid", batchId,
                "entryentity", entries(recommendIds));
    }

    @Test
    void singleBillLookUps() {
        // Batch 1 holds two bills and batch 2 holds one, so batch lookups can be counted: batch 1
        // gives 2 and batches 1 and 2 give 3.
        long into = bill(INTO_POOL.getStatus(), 1L, 501L);
        long pending = bill(BE_SUBMIT_INTO_POOL.getStatus(), 1L, 502L);
        long terminated = bill(TERMINATED.getStatus(), 2L, 503L);

        assertEquals(2, EntryExitPoolQueryHelper.queryByIds("id", Arrays.asList(into, pending)).length);
        assertEquals(TERMINATED.getStatus(), EntryExitPoolQueryHelper.queryOriginalOneByIds("businessstatus", terminated).getString("businessstatus"));
        assertEquals(2, EntryExitPoolQueryHelper.queryByBatchId("id", 1L).length);
        assertEquals(3, EntryExitPoolQueryHelper.queryByBatchIds("id", Arrays.asList(1L, 2L)).length);
        DynamicObject[] loaded = EntryExitPoolQueryHelper.loadDys(ApplyTypeEnum.IN_POOL_PAGE.getApplyType(), new Object[]{into});
        assertEquals(501L, loaded[0].getLong("entryentity.recommendid"));
        assertEquals(1, EntryExitPoolQueryHelper.loadDys(ApplyTypeEnum.OUT_POOL_PAGE.getApplyType(), new Object[]{into}).length);
        // The single-bill helper loads nothing for a batch apply type, while both single apply
        // types load the bill.
        assertNull(EntryExitPoolQueryHelper.loadDys(ApplyTypeEnum.BATCH_IN_POOL_PAGE.getApplyType(), new Object[]{into}));

        // Of the three recommendations, only the ones on the INTO_POOL and BE_SUBMIT_INTO_POOL
        // bills come back; the TERMINATED bill is left out. Ids are compared as a set because the
        // order of the result is not checked.
        DynamicObject[] byRecommend = EntryExitPoolQueryHelper.queryBeIntoPoolBillByRecommendIds(
                "id,entryentity.recommendid", new HashSet<>(Arrays.asList(501L, 502L, 503L)));
        assertEquals(new HashSet<>(Arrays.asList(into, pending)),
                new HashSet<>(Arrays.asList(byRecommend[0].getLong("id"), byRecommend[1].getLong("id"))));
        assertEquals(2, byRecommend.length);
    }

    @Test
    void existingBillCountsOnlyWhenAnotherBillHasTheStatus() {
        long into = bill(INTO_POOL.getStatus(), 1L);
        // Passing the bill's own id leaves it out, so a bill never counts as its own duplicate; 0
        // excludes nothing, and a different pool (22) finds nothing.
        assertFalse(EntryExitPoolQueryHelper.isExistsEntryPoolBill(into, 21L, 11L));
        assertTrue(EntryExitPoolQueryHelper.isExistsEntryPoolBill(0L, 21L, 11L));
        assertFalse(EntryExitPoolQueryHelper.isExistsEntryPoolBill(0L, 22L, 11L));
        assertFalse(EntryExitPoolQueryHelper.isExistsExitPoolBill(0L, 21L, 11L));

        // A bill still waiting to be submitted for exit does not count; only an OUT_TO_POOL bill
        // makes the exit check true.
        bill(BE_SUBMIT_OUT_TO_POOL.getStatus(), 1L);
        assertFalse(EntryExitPoolQueryHelper.isExistsExitPoolBill(0L, 21L, 11L));
        long out = bill(OUT_TO_POOL.getStatus(), 1L);
        assertTrue(EntryExitPoolQueryHelper.isExistsExitPoolBill(0L, 21L, 11L));
        assertFalse(EntryExitPoolQueryHelper.isExistsExitPoolBill(out, 21L, 11L));
    }

    @Test
    void newEntryBillNeedsTheGrant() {
        // False until a perm_grant row is saved for the test user on talp_entrypoolbill with this
        // app id and permission item.
        assertFalse(EntryExitPoolQueryHelper.hasNewEntryPoolPerm());
        save("perm_grant", "user", USER, "appid", "3=0WAUGB+EOW", "entitynumber", "talp_entrypoolbill", "permitem", "47156aff000000ac");
        assertTrue(EntryExitPoolQueryHelper.hasNewEntryPoolPerm());
    }

    @Test
    void batchBillLookUps() {
        long batch = save("talp_bentryexitpoolbase", "billno", "BB-1");

        assertEquals(batch, BEntryExitPoolQueryHelper.queryIdByBillNo("BB-1"));
        // An unknown bill number gives 0 rather than null or an exception.
        assertEquals(0L, BEntryExitPoolQueryHelper.queryIdByBillNo("BB-2"));
        assertEquals(1, BEntryExitPoolQueryHelper.queryByIds("id", Collections.singletonList(batch)).length);
        assertEquals("BB-1", BEntryExitPoolQueryHelper.queryOriginalOneByIds("billno", batch).getString("billno"));
        assertEquals("BB-1", BEntryExitPoolQueryHelper.loadDys(ApplyTypeEnum.BATCH_OUT_POOL_PAGE.getApplyType(), new Object[]{batch})[0].getString("billno"));
        assertEquals(1, BEntryExitPoolQueryHelper.loadDys(ApplyTypeEnum.BATCH_IN_POOL_PAGE.getApplyType(), new Object[]{batch}).length);
        // Mirrors the single helper: a single apply type gives null from the batch helper.
        assertNull(BEntryExitPoolQueryHelper.loadDys(ApplyTypeEnum.IN_POOL_PAGE.getApplyType(), new Object[]{batch}));
    }
}
