/*
 * Checks RecommendApplicationService on saved employees, talent files, pools and recommendation
 * bills. Intake turns a parameter map into bills and answers with a status map. Bad parameters are
 * refused as a whole, while per-row problems are reported by tag next to the rows that were saved.
 * Other tests cover changing pending bills' handle status with a message to the recommender,
 * ignoring on leave, moving receiving org after a pool permission change, and opening the
 * recommend form.
 */
package kd.tdc.talp.business.application.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.tdc.talp.business.StoreTestBase;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.tdcs.bussiness.application.external.MessageService;

import static kd.tdc.talp.common.enums.recommend.HandleStatusEnum.*;
import static org.junit.jupiter.api.Assertions.*;

class RecommendApplicationServiceTest extends StoreTestBase {
    private static final String BILL = "talp_recommendbasebill";
    private final RecommendApplicationService service = new RecommendApplicationService();

    /**
     * One data row of the intake. The tag is echoed back in errors so the test can match each
     * error to its row.
     */
    private static Map<String, Object> row(String tag, Long employee, Long pool, Long recommender) {
        Map<String, Object> row = new HashMap<>();
        row.put("tag", tag);
        row.put("employee", employee);
        row.put("recommendintopool", pool);
        row.put("recommendemp", recommender);
        return row;
    }

    private static Map<String, Object> params(Long org, Long source, Object data) {
        Map<String, Object> params = new HashMap<>();
        params.put("org", org);
        params.put("recommendsource", source);
        params.put("data", data);
        return params;
    }

    /**
     * Saves the employee with its on-job flag and a talent file in org 1 whose empposrel is the id
     * plus 1000 (11 gives 1011), and returns the file id.
     */
    private static long employee(long id, boolean onJob) {
        save("tdcs_employee", "id", id, "onjob", onJob);
        return save("tdcs_talentfile", "employee", id, "org", 1L, "empposrel", id + 1000);
    }

    /**
     * Builds a recommended bill (status 1, bill status B) with the given handle status. Later
     * pairs in more override these defaults.
     */
    private static long bill(long employee, long pool, long recommender, HandleStatusEnum status, Object... more) {
        return save(BILL, with(new Object[]{"employee", employee, "recommendintopool", pool,
                "recommendemp", recommender, "recommendstatus", "1", "handlestatus", status.getStatus(), "billstatus", "B"}, more));
    }

    private static String status(long billId) {
        return load(BILL, billId).getString("handlestatus");
    }

    @Test
    void intakeRefusesBadParameters() {
        employee(11L, true);
        List<Map<String, Object>> data = Collections.singletonList(row("a", 11L, 21L, 31L));
        // A null map and an empty data list are parse errors (status 0, code 400). An org or
        // source of 0 counts as missing. Employee 12 has no talent file, which gives code 500.
        // None of the cases saves a bill.
        Object[][] cases = {
                {null, "0", "400", "参数解析错误"},
                {params(1L, 2L, Collections.emptyList()), "0", "400", "参数解析错误"},
                {params(0L, 2L, data), "0", "400", "“人才管理组织”字段不能为空"},
                {params(1L, 0L, data), "0", "400", "“推荐来源”字段不允许为空"},
                {params(1L, 2L, Collections.singletonList(row("b", 12L, 21L, 31L))), "0", "500", "不存在生效的人才档案"}};
        for (Object[] item : cases) {
            Map<String, Object> result = service.saveTalentRecommend((Map<String, Object>) item[0]);
            assertEquals(Arrays.asList(item[1], item[2], item[3]),
                    Arrays.asList(result.get("status"), result.get("code"), result.get("errorMsg")));
        }
        assertEquals(0, all(BILL).length);
    }

    @Test
    void intakeSavesEveryValidRow() {
        // The second row names pool 424242, which has no row, and has no recommender, yet it is
        // still saved. Its receiving org stays 0 because no pool supplies a createorg.
        long file = employee(11L, true);
        employee(12L, true);
        long pool = save("tdcs_talentpool", "createorg", 41L);

        Map<String, Object> result = service.saveTalentRecommend(params(1L, 2L,
                Arrays.asList(row("a", 11L, pool, 31L), row("b", 12L, 424242L, null))));

        assertEquals(Arrays.asList("1", "200"), Arrays.asList(result.get("status"), result.get("code")));
        DynamicObject[] bills = all(BILL);
        assertEquals(2, bills.length);
        // The order of loaded bills is not relied on: the first bill is picked by employee 11.
        DynamicObject first = bills[0].getLong("employee") == 11L ? bills[0] : bills[1];
        DynamicObject second = first == bills[0] ? bills[1] : bills[0];
        assertTrue(first.getString("billno").startsWith("talp_talentrecommend-"));
        assertNotEquals(first.getString("billno"), second.getString("billno"));
        // Both bills are saved audited and pending, with the talent file, empposrel 1011 and
        // receiving org 41 (the pool's createorg), plus the request's source 2 and org 1.
        assertEquals(Arrays.asList("1", BE_HANDLE.getStatus(), "C", "C", file, 1011L, 41L, 2L, 1L),
                Arrays.asList(first.getString("recommendstatus"), first.getString("handlestatus"), first.getString("billstatus"),
                        first.getString("auditstatus"), first.getLong("talentfile"), first.getLong("empposrel"),
                        first.getLong("receivingorg"), first.getLong("recommendsource"), first.getLong("org")));
        assertEquals(0L, second.getLong("receivingorg"));
    }

    @Test
    void intakeReportsOnlyTheFailingRows() {
        // Employees 11 to 18 get talent files and only 18 is off the job, while 19 has none.
        for (long id = 11L; id <= 18L; id++) {
            employee(id, id != 18L);
        }
        // Employee 13 has a pending bill. Employees 14 and 15 have initiated bills still
        // referenced by an open entry bill (status 1) or by reserve talent in pool. Employee 16's
        // initiated bill is referenced by neither.
        bill(13L, 21L, 31L, BE_HANDLE);
        long toEntryBill = bill(14L, 21L, 31L, INITIATED_INTO_POOL);
        save("talp_entryexitpoolbase", "businessstatus", "1", "entryentity", entries(toEntryBill));
        long toTalent = bill(15L, 21L, 31L, INITIATED_INTO_POOL);
        save("tdcs_reservetalent", "inpoolstatus", "1", "entryentity", entries(toTalent));
        bill(16L, 21L, 31L, INITIATED_INTO_POOL);

        Map<String, Object> result = service.saveTalentRecommend(params(1L, 2L, Arrays.asList(
                row("both missing", null, null, 31L), row("pool missing", 11L, null, 31L), row("no file", 19L, 21L, 31L),
                row("twice", 12L, 21L, 31L), row("twice again", 12L, 21L, 31L), row("pending", 13L, 21L, 31L),
                row("in entry bill", 14L, 21L, 31L), row("in pool", 15L, 21L, 31L), row("initiated only", 16L, 21L, 31L),
                row("no recommender", 13L, 21L, null), row("off the job", 18L, 21L, 32L))));

        // A mix of good and bad rows answers status 2 and code 500, with data listing only the
        // failing rows.
        assertEquals(Arrays.asList("2", "500"), Arrays.asList(result.get("status"), result.get("code")));
        Map<Object, Object> errors = ((List<Map<String, Object>>) result.get("data")).stream()
                .collect(Collectors.toMap(row -> row.get("tag"), row -> row.get("errorMsg")));
        // A pending bill, or an initiated one still referenced by an entry bill or a pool, counts
        // as a repeat. Two rows for the same employee and pool in one request both fail as
        // duplicates.
        String repeated = "您已推荐过该员工到该人才储备池，正在处理中，请勿重复提交";
        Map<Object, Object> expected = new HashMap<>();
        expected.put("both missing", "员工、推荐入池不允许为空");
        expected.put("pool missing", "推荐入池不允许为空");
        expected.put("no file", "该员工不存在生效的主任职人才档案");
        expected.put("twice", "存在重复数据，请检查后重新提交");
        expected.put("twice again", "存在重复数据，请检查后重新提交");
        expected.put("pending", repeated);
        expected.put("in entry bill", repeated);
        expected.put("in pool", repeated);
        expected.put("off the job", "该员工当前为非在职状态，无法提交");
        assertEquals(expected, errors);
        // The 4 earlier bills plus 2 new ones: initiated only and no recommender are not among the
        // errors and are saved.
        assertEquals(4 + 2, all(BILL).length);
    }

    @Test
    void handlingChangesPendingBillsAndTellsTheRecommender() {
        long withRecommender = bill(11L, 21L, 31L, BE_HANDLE);
        long withoutRecommender = bill(12L, 21L, 0L, BE_HANDLE);
        long handled = bill(13L, 21L, 33L, IGNORED);

        service.updateHandleStatus(new HashSet<>(Arrays.asList(withRecommender, withoutRecommender, handled)), INITIATED_INTO_POOL);

        DynamicObject changed = load(BILL, withRecommender);
        assertEquals(INITIATED_INTO_POOL.getStatus(), changed.getString("handlestatus"));
        assertEquals(USER, changed.getLong("handler"));
        assertNotNull(changed.getDate("handletime"));
        assertEquals(INITIATED_INTO_POOL.getStatus(), status(withoutRecommender));
        assertEquals(IGNORED.getStatus(), status(handled));
        assertNull(load(BILL, handled).get("handler"));
        DynamicObject[] messages = all(MessageService.MESSAGE_ENTITY);
        assertEquals(1, messages.length);
        assertEquals(Arrays.asList(withRecommender, 31L, "talp_talentrecommend", "talp_recommendintopool"),
                Arrays.asList(messages[0].getLong("billid"), messages[0].getLong("receiver"),
                        messages[0].getString("entitynumber"), messages[0].getString("template")));
    }

    @Test
    void leaveIgnoresOnlyThatEmployeesPendingBills() {
        long pending = bill(11L, 21L, 31L, BE_HANDLE);
        long audited = bill(11L, 22L, 31L, BE_HANDLE, "billstatus", "C");
        long handled = bill(11L, 23L, 31L, INITIATED_INTO_POOL);
        long other = bill(12L, 21L, 31L, BE_HANDLE);

        service.leaveIgnoreRecommend(11L);

        assertEquals(Arrays.asList(IGNORED.getStatus(), IGNORED.getStatus(), INITIATED_INTO_POOL.getStatus(), BE_HANDLE.getStatus()),
                Arrays.asList(status(pending), status(audited), status(handled), status(other)));
    }

    @Test
    void poolPermissionChangeMovesPendingBillsToThePoolsOrg() {
        long pool = save("tdcs_talentpool", "createorg", 41L);
        long pending = bill(11L, pool, 31L, BE_HANDLE, "receivingorg", 40L);
        long handled = bill(12L, pool, 31L, IGNORED, "receivingorg", 40L);
        long unknownPool = bill(13L, 424242L, 31L, BE_HANDLE, "receivingorg", 40L);

        service.poolPermChange(Arrays.asList(pool, 424242L));

        assertEquals(Arrays.asList(41L, 40L, 40L), Arrays.asList(load(BILL, pending).getLong("receivingorg"),
                load(BILL, handled).getLong("receivingorg"), load(BILL, unknownPool).getLong("receivingorg")));
    }

    @Test
    void recommendFormOpensModalWithTheParams() {
        Map<String, Object> params = Collections.singletonMap("employee", 11L);
        FormShowParameter form = service.getTalentRecommendForm(params);

        assertEquals("talp_talentrecommend", form.getFormId());
        assertEquals(OperationStatus.ADDNEW, form.getStatus());
        assertEquals(ShowType.Modal, form.getOpenStyle().getShowType());
        assertEquals(params, form.getCustomParams());
    }
}
