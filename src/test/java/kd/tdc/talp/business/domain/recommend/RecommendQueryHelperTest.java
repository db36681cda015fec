package kd.tdc.talp.business.domain.recommend;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.talp.business.StoreTestBase;
import kd.tdc.talp.business.application.service.RecommendApplicationService;

import static kd.tdc.talp.common.enums.recommend.HandleStatusEnum.*;
import static org.junit.jupiter.api.Assertions.*;

class RecommendQueryHelperTest extends StoreTestBase {
    private static final String BILL = "talp_recommendbasebill";

    /**
     * Every bill is in pool 21 with recommendation status "1" and receiving org 0; only the
     * employee, recommender, handle status and date vary.
     */
    private static long bill(long employee, long recommender, String status, Date date) {
        return save(BILL, "employee", employee, "recommendintopool", 21L, "recommendemp", recommender,
                "recommendstatus", "1", "handlestatus", status, "recommenddate", date, "receivingorg", 0L);
    }

    /**
     * Builds a value in the shape buildSubmitRecommendInfo takes. A null recommender stands for a
     * key with no recommender, as in "13+21".
     */
    private static Map<String, Object> key(long employee, Long recommender) {
        Map<String, Object> key = new HashMap<>();
        key.put("employee", employee);
        key.put("recommendintopool", 21L);
        key.put("recommendemp", recommender);
        return key;
    }

    @Test
    void submitInfoKeepsTheNewestBillAndWhatReferencesIt() {
        // Employee 11 has two bills from recommender 31, two days and one day old, so the newer
        // one must be picked. Employee 12 has bills from recommenders 31 and 32, so the
        // recommender must be matched as well.
        long older = bill(11L, 31L, INITIATED_INTO_POOL.getStatus(), day(-2));
        long newer = bill(11L, 31L, BE_HANDLE.getStatus(), day(-1));
        long initiated = bill(12L, 31L, INITIATED_INTO_POOL.getStatus(), day(-1));
        bill(12L, 32L, BE_HANDLE.getStatus(), day(-1));
        long noRecommender = bill(13L, 0L, BE_HANDLE.getStatus(), day(-1));
        // Only the bill with business status "2" is expected in item2 for the initiated
        // recommendation; the status "1" bill on the older one and the status "7" bill on the same
        // recommendation are not.
        save("talp_entryexitpoolbase", "businessstatus", "1", "entryentity", entries(older));
        long entryBill = save("talp_entryexitpoolbase", "businessstatus", "2", "entryentity", entries(initiated));
        save("talp_entryexitpoolbase", "businessstatus", "7", "entryentity", entries(initiated));
        long talent = save("tdcs_reservetalent", "inpoolstatus", "1", "entryentity", entries(initiated));
        Map<String, Map<String, Object>> data = new HashMap<>();
        data.put("11+21+31", key(11L, 31L));
        data.put("12+21+31", key(12L, 31L));
        data.put("13+21", key(13L, null));

        ThreeTuple<Map<String, Map<String, Object>>, Map<Long, Long>, Map<Long, Long>> info =
                RecommendQueryHelper.buildSubmitRecommendInfo(data);

        assertEquals(new HashSet<>(data.keySet()), info.item1.keySet());
        assertEquals(newer, info.item1.get("11+21+31").get("id"));
        assertEquals(BE_HANDLE.getStatus(), info.item1.get("11+21+31").get("handlestatus"));
        // The null recommender in the key matches the bill saved with recommender 0.
        assertEquals(noRecommender, info.item1.get("13+21").get("id"));
        assertEquals(Collections.singletonMap(initiated, entryBill), info.item2);
        assertEquals(Collections.singletonMap(initiated, talent), info.item3);
        assertTrue(RecommendQueryHelper.buildSubmitRecommendInfo(null).item1.isEmpty());
    }

    @Test
    void savedBillsAndLookUps() {
        DynamicObject newBill = RecommendQueryHelper.generateEmptyDy();
        newBill.set("employee", 11L);
        newBill.set("receivingorg", 0L);
        // The service assigns the id onto the passed object, which is why newBill.getLong("id") is
        // read after the save.
        new RecommendApplicationService().save(new DynamicObject[]{newBill});
        long other = save(BILL, "employee", 12L, "receivingorg", 41L);

        // Keyed by bill id; each value holds only the requested fields, so the expected map has
        // exactly id and employee.
        Map<Long, Map<String, Object>> info = RecommendQueryHelper.queryRecommendInfoByIds("id,employee",
                Arrays.asList(newBill.getLong("id"), other));
        Map<String, Object> expected = new HashMap<>();
        expected.put("id", newBill.getLong("id"));
        expected.put("employee", 11L);
        assertEquals(expected, info.get(newBill.getLong("id")));
        assertEquals(2, info.size());
        assertEquals(1, RecommendQueryHelper.queryOriginalBeRecommendedByIds("id", Collections.singletonList(other)).length);
        // Only the bill saved with receiving org 0 qualifies; the other one has org 41.
        DynamicObject[] zero = RecommendQueryHelper.queryReceivingOrgIsZero();
        assertEquals(1, zero.length);
        assertEquals(newBill.getLong("id"), zero[0].getLong("id"));

        assertFalse(RecommendQueryHelper.hasNewRecommendPerm());
        save("perm_grant", "user", USER, "appid", "3=0WAUGB+EOW", "entitynumber", "talp_talentrecommend", "permitem", "47156aff000000ac");
        assertTrue(RecommendQueryHelper.hasNewRecommendPerm());
    }
}
