/*
 * Validates a batch of talent recommendation rows before they are saved, sorting each row map into
 * errorData with an errorMsg or leaving it in tempSuccessData. validate runs three stages in
 * order: required-field and talent-file checks fill tempSuccessData, uniqueness checks move
 * duplicates out, and an on-job check removes rows for employees not in service. The row maps
 * themselves are moved between the two lists and are never copied. The uniqueness stage compares
 * rows by an employee+pool+recommender key that matches the one RecommendQueryHelper builds.
 */
package kd.tdc.talp.business.domain.recommend.entityservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.tdc.talp.business.domain.recommend.RecommendQueryHelper;
import kd.tdc.talp.common.constants.recommend.RecommendConstants;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmployeeService;

/**
 * 人才推荐实体服务
 */
public class RecommendEntityService implements RecommendConstants {
    /**
     * 错误消息字段
     */
    private static final String ERROR_MSG="errorMsg";

    /**
     * 执行数据校验处理
     * @param data 原始数据
     * @param org 操作通用组织id
     * @param errorData 校验错误的数据
     * @param tempSuccessData 待持久化的数据
     * @param talentFileMap 员工对应的人才档案信息
     */
    public void validate(List<Map<String, Object>> data, Long org, List<Map<String, Object>> errorData,
                         List<Map<String, Object>> tempSuccessData,
                         Map<Long, Map<String, Long>> talentFileMap){
        // 校验-必填字段
        checkMustInput(data, errorData, talentFileMap, tempSuccessData, org);
        // 校验-重复字段校验
        checkFieldsUnique(errorData, tempSuccessData);
        // 校验-操作执行的业务要求
        checkBusinessRequire(errorData,tempSuccessData);
    }

    /**
     * 必填字段校验
     * @param data  原始数据
     * @param errorData  校验错误的数据
     * @param talentFileMap  员工对应的人才档案信息
     * @param tempSuccessData 待持久化的数据
     * @param org 操作通用组织id
     */
    private void checkMustInput(List<Map<String, Object>> data, List<Map<String, Object>> errorData,
                                Map<Long, Map<String, Long>> talentFileMap,
                                List<Map<String, Object>> tempSuccessData,
                                Long org){
        // Each row ends up in exactly one of errorData or tempSuccessData. On failure the errorMsg
        // is written into the row map itself.
        for (Map<String, Object> map : data) {
            StringBuilder sb = new StringBuilder();
            Long employee = (Long) map.get("employee");
            Long recommendIntoPool = (Long) map.get("recommendintopool");
            if (ObjectUtils.isEmpty(employee)) {
                sb.append(ResManager.loadKDString("员工", "RecommendEntityService_0", "tdc-talp-business"));
            }
            // When both fields are missing, the names are joined with a "、" separator, so the row
            // still gets a single message.
            if (ObjectUtils.isEmpty(recommendIntoPool)) {
                if (sb.length() > 0) {
                    sb.append("、").append(ResManager.loadKDString("推荐入池", "RecommendEntityService_1", "tdc-talp-business"));
                } else {
                    sb.append(ResManager.loadKDString("推荐入池", "RecommendEntityService_1", "tdc-talp-business"));
                }
            }
            if (sb.length() > 0) {
                map.put(ERROR_MSG, ResManager.loadKDString("%s不允许为空", "RecommendEntityService_2", "tdc-talp-business",sb.toString()));
                errorData.add(map);
            }else {
                // talentFileMap is keyed by employee id. A missing entry, or a file id of null or
                // 0, means the employee has no effective talent file.
                Map<String, Long> talentFile = talentFileMap.get(employee);
                if (CollectionUtils.isEmpty(talentFile) || talentFile.get("id") == null || talentFile.get("id") == 0L) {
                    map.put(ERROR_MSG, ResManager.loadKDString("该员工不存在生效的主任职人才档案", "RecommendEntityService_3", "tdc-talp-business"));
                    errorData.add(map);
                } else {
                    // 未指定通用组织时，使用该员工人才档案的组织
                    Long talentOrg = org == null || org == 0L ? talentFile.get("org") : org;
                    // With org at 0 or null and a talent-file org also at 0 or null, the row
                    // fails. The chosen org is only checked and is not stored in the row.
                    if (talentOrg == null || talentOrg == 0L) {
                        map.put(ERROR_MSG, ResManager.loadKDString("拟入池员工的“人才管理组织”不能为空", "RecommendEntityService_4", "tdc-talp-business"));
                        errorData.add(map);
                    } else {
                        tempSuccessData.add(map);
                    }
                }
            }
        }
    }

    /**
     * 重复数据校验
     * @param errorData 校验错误的数据
     * @param tempSuccessData 待持久化的数据
     */
    public void checkFieldsUnique(List<Map<String, Object>> errorData, List<Map<String, Object>> tempSuccessData) {
        // checkRepeatedInMemory fills the three lists. Rows without a recommender are set aside
        // unchecked, rows that are alone in their key group go on to the stored-bill check, and
        // the first row of each duplicate group carries the message.
        List<Map<String, Object>> noRepeatList = new ArrayList<>(tempSuccessData.size());
        List<Map<String, Object>> repeatList = new ArrayList<>(tempSuccessData.size());
        List<Map<String, Object>> noCheckList = new ArrayList<>(tempSuccessData.size());
        Map<String, List<Map<String, Object>>> group = new HashMap<>(tempSuccessData.size());

        checkRepeatedInMemory(group, tempSuccessData, noRepeatList, repeatList, noCheckList);
        // The order matters. The database check only sees rows that are unique in memory, and
        // returnResult must run last so that it removes every row sharing a repeated key before
        // putting the unchecked rows back.
        checkInDB(noRepeatList, repeatList);
        returnResult(errorData, tempSuccessData, repeatList, noCheckList);
    }

    /**
     * 将tempSuccessData中的重复数据移至errorData，并合并无需校验的数据
     * @param errorData 校验错误的数据
     * @param tempSuccessData 待持久化的数据
     * @param repeatList 重复数据
     * @param noCheckList 无需校验的数据
     */
    private void returnResult(List<Map<String, Object>> errorData, List<Map<String, Object>> tempSuccessData,
                              List<Map<String, Object>> repeatList, List<Map<String, Object>> noCheckList) {
        // A row moves to errorData when its key matches any repeated entry. This takes every
        // member of a duplicate group, not just the first row that carries the message, and each
        // moved row copies that entry's errorMsg.
        Iterator<Map<String, Object>> iterator = tempSuccessData.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> next = iterator.next();
            for (Map<String, Object> map : repeatList) {
                String key1 = buildKey((Long) map.get("employee"), (Long) map.get("recommendintopool"),
                        (Long) map.get("recommendemp"));
                String key2 = buildKey((Long) next.get("employee"), (Long) next.get("recommendintopool"),
                        (Long) next.get("recommendemp"));
                if (StringUtils.equals(key1, key2)) {
                    next.put(ERROR_MSG, map.get(ERROR_MSG));
                    errorData.add(next);
                    iterator.remove();
                }
            }
        }
        // Rows with no recommender were removed from tempSuccessData earlier and are appended back
        // here, so they pass this stage with no uniqueness check.
        tempSuccessData.addAll(noCheckList);
    }

    /**
     * 依据校验规则进行数据查询并校验
     * @param noRepeatList 内存中无重复的数据
     * @param repeatList 重复的数据
     */
    private void checkInDB(List<Map<String, Object>> noRepeatList, List<Map<String, Object>> repeatList) {
        // With no row left that is unique in memory, no query is made.
        if (CollectionUtils.isEmpty(noRepeatList)) {
            return;
        }
        checkByRule(noRepeatList, repeatList);
    }

    /**
     * 依据唯一性规则进行查询，在数据库查询校验
     * @param noRepeatList 内存中无重复的数据
     * @param repeatList 重复的数据
     */
    private void checkByRule(List<Map<String, Object>> noRepeatList, List<Map<String, Object>> repeatList) {
        // Every row here has a nonzero recommender, so buildKey gives the same three-part key,
        // such as "10+20+30", that RecommendQueryHelper builds for stored bills with a
        // recommender, and the lookups below match.
        Map<String, Map<String, Object>> param = new HashMap<>(noRepeatList.size());
        for (Map<String, Object> map : noRepeatList) {
            String key = buildKey((Long) map.get("employee"), (Long) map.get("recommendintopool"),
                    (Long) map.get("recommendemp"));
            Map<String, Object> value = new HashMap<>(3);
            value.put("employee", map.get("employee"));
            value.put("recommendintopool", map.get("recommendintopool"));
            value.put("recommendemp", map.get("recommendemp"));
            param.put(key, value);
        }
        // item1 holds the newest RECOMMENDED bill for each key. item2 and item3 map the recommend
        // ids of INITIATED_INTO_POOL bills to the pool-entry bills and the in-pool reserve talent
        // that reference them.
        ThreeTuple<Map<String, Map<String, Object>>, Map<Long, Long>, Map<Long, Long>> threeTuple = RecommendQueryHelper.buildSubmitRecommendInfo(param);
        Map<String, Map<String, Object>> item1 = threeTuple.item1;
        Map<Long, Long> item2 = threeTuple.item2;
        Map<Long, Long> item3 = threeTuple.item3;

        Iterator<Map<String, Object>> iterator = noRepeatList.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> map = iterator.next();
            String key = buildKey((Long) map.get("employee"), (Long) map.get("recommendintopool"),
                    (Long) map.get("recommendemp"));
            Map<String, Object> recommendBill = item1.get(key);
            // When no stored bill matches the key, or the bill has another handle status, the row
            // stays in noRepeatList and so stays in tempSuccessData.
            if (CollectionUtils.isEmpty(recommendBill)) {
                continue;
            }
            String handleStatus = (String) recommendBill.get("handlestatus");
            if (HandleStatusEnum.BE_HANDLE.getStatus().equals(handleStatus)) { // 单据为待处理状态，则不能重复提交
                String errorMsg = ResManager.loadKDString("您已推荐过该员工到该人才储备池，正在处理中，请勿重复提交", "RecommendEntityService_5", "tdc-talp-business");
                map.put(ERROR_MSG, errorMsg);
                repeatList.add(map);
                iterator.remove();
            } else if (HandleStatusEnum.INITIATED_INTO_POOL.getStatus().equals(handleStatus)) {
                // 已发起入池的
                long id = (Long) recommendBill.get("id");
                // An initiated bill blocks resubmission only if some pool-entry bill or in-pool
                // reserve talent references it. With neither, the row passes.
                if (Objects.isNull(item2.get(id))
                        && Objects.isNull(item3.get(id))) {
                    continue;
                }
                String errorMsg = ResManager.loadKDString("您已推荐过该员工到该人才储备池，正在处理中，请勿重复提交", "RecommendEntityService_5", "tdc-talp-business");
                map.put(ERROR_MSG, errorMsg);
                repeatList.add(map);
                iterator.remove();
            }
        }
    }


    /**
     * 进行内存校验，检查员工+推荐入池+推荐人是否重复
     * @param group 分组结果
     * @param tempSuccessData 待持久化的数据
     * @param noRepeatList 无重复数据
     * @param repeatList 重复数据
     * @param noCheckList 无需校验的数据
     */
    private void checkRepeatedInMemory(Map<String, List<Map<String, Object>>> group,
                                       List<Map<String, Object>> tempSuccessData, List<Map<String, Object>> noRepeatList,
                                       List<Map<String, Object>> repeatList, List<Map<String, Object>> noCheckList) {
        // Rows are grouped by key in a HashMap, so rows are not handed on in input order.
        Iterator<Map<String, Object>> iterator = tempSuccessData.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> map = iterator.next();
            Long employee = (Long) map.get("employee");
            Long recommendIntoPool = (Long) map.get("recommendintopool");
            Long recommendEmp = (Long) map.get("recommendemp");
            // A null or 0 recommender skips both the in-memory check and the database check.
            if (recommendEmp == null || recommendEmp == 0L) {
                noCheckList.add(map);
                iterator.remove();
                continue;
            }
            String key = buildKey(employee, recommendIntoPool, recommendEmp);
            List<Map<String, Object>> groupValue = group.get(key);
            if (Objects.isNull(groupValue)) {
                groupValue = new ArrayList<>();
                group.put(key, groupValue);
            }
            groupValue.add(map);
        }
        for (Map.Entry<String, List<Map<String, Object>>> entry : group.entrySet()) {
            List<Map<String, Object>> value = entry.getValue();
            // A group of one goes on to the database check. A larger group puts only its first row
            // in repeatList, and returnResult later moves the whole group by its key.
            if (value.size() == 1) {
                noRepeatList.add(value.get(0));
            }
            if (value.size() > 1) {
                Map<String, Object> map = value.get(0);
                map.put(ERROR_MSG, ResManager.loadKDString("存在重复数据，请检查后重新提交", "RecommendEntityService_6", "tdc-talp-business"));
                repeatList.add(map);
            }
        }
    }

    /**
     * 业务操作要求校验
     * @param errorData 错误数据
     * @param tempSuccessData 待持久化的数据
     */
    private void checkBusinessRequire(List<Map<String, Object>> errorData, List<Map<String, Object>> tempSuccessData) {
        // Null or empty input skips the employee service call.
        if (tempSuccessData == null || tempSuccessData.size() < 1) {
            return;
        }
        // 校验任职状态
        checkEmpOnJobStatus(errorData, tempSuccessData);
    }

    /**
     * 校验员工任职状态
     * @param errorData 错误数据
     * @param tempSuccessData 待持久化的数据
     */
    private void checkEmpOnJobStatus(List<Map<String, Object>> errorData, List<Map<String, Object>> tempSuccessData) {
        // All employees are checked in one service call, which returns an in-service flag for each
        // employee id.
        List<Long> employeeList = tempSuccessData.stream()
                .map(e -> (Long) e.get("employee"))
                .collect(Collectors.toList());
        Map<Long, Boolean> checkEmployeeStatus = IEmployeeService.getInstance().checkEmployeeStatusByEmpIds(employeeList);
        Iterator<Map<String, Object>> iterator = tempSuccessData.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> map = iterator.next();
            Long employee = (Long) map.get("employee");
            // An employee missing from the result counts as not in service, so the row moves to
            // errorData.
            Boolean isInCompany = checkEmployeeStatus.getOrDefault(employee, Boolean.FALSE);
            if (!isInCompany) {
                String errorMsg = ResManager.loadKDString("该员工当前为非在职状态，无法提交", "RecommendEntityService_7", "tdc-talp-business");
                map.put(ERROR_MSG, errorMsg);
                errorData.add(map);
                iterator.remove();
            }
        }
    }

    /**
     * 构造员工+推荐入池+推荐人key值
     * @param  employee 员工
     * @param  recommendIntoPool 推荐入池
     * @param  recommendEmp 推荐人
     * @return 构造结果
     */
    private String buildKey(Long employee, Long recommendIntoPool, Long recommendEmp) {
        // Null parts render as "null", so employee 10 in pool 20 with no recommender gives
        // "10+20+null". In the uniqueness stage, only rows with a recommender reach the key
        // comparisons.
        return employee + "+" + recommendIntoPool + "+" + recommendEmp;
    }

    /**
     * 包装校验结果
     * @param  result api返回结果map
     * @param status 校验结果操作标识
     * @param code 校验结果编码
     * @param errorMsg 错误信息
     * @param errorData 错误数据
     * @return 组装结果
     */
    public Map<String, Object> buildResult(Map<String, Object> result, String status, String code, String errorMsg,
                                           List<Map<String, Object>> errorData) {
        // Writes into the caller's map and returns it. errorMsg is added only when it is non-empty
        // and data only when errorData is not null, so otherwise any earlier values under those
        // keys stay.
        result.put("status", status);
        result.put("code", code);
        if (StringUtils.isNotEmpty(errorMsg)) {
            result.put(ERROR_MSG, errorMsg);
        }
        if (errorData != null) {
            result.put("data", errorData);
        }
        return result;
    }

}
