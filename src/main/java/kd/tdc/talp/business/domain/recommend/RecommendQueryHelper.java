/*
 * Reads recommendation bills of entity talp_recommendbasebill through one shared
 * HRBaseServiceHelper and shapes them for callers. The central routine, buildSubmitRecommendInfo,
 * takes submitted entries keyed by employee, pool and optional recommender. It finds the matching
 * bills in RECOMMENDED status and keeps the newest bill for each key. It then looks up pool-entry
 * bills and in-pool reserve talent that reference the kept bills still in INITIATED_INTO_POOL
 * status. The other methods are thin queries, an empty-object factory and a permission check for
 * the current user.
 */
package kd.tdc.talp.business.domain.recommend;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.talp.business.domain.pool.EntryExitPoolQueryHelper;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;
import kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state apart from HELPER, and every method is static.
 */
public class RecommendQueryHelper {
    /**
     * 人才推荐 hr 基础服务组件
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("talp_recommendbasebill");

    /**
     * 获取指定字段以及指定推荐记录信息列表
     * @param selectFields 字段名称
     * @param ids PK 列表
     * @return 指定id的被推荐人信息列表
     */
    public static DynamicObject[] queryOriginalBeRecommendedByIds(String selectFields, List<Long> ids) {
        // All ids go into one in filter, and the rows are returned as queried with only the
        // requested fields.
        return HELPER.queryOriginalArray(selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 构建提交时的推荐信息
     * @param data 提交信息数据
     * @return 构建结果
     */
    public static ThreeTuple<Map<String, Map<String, Object>>, Map<Long, Long>, Map<Long, Long>> buildSubmitRecommendInfo(Map<String, Map<String, Object>> data) {
        // The three result maps start empty and are returned as they are when data is empty or no
        // bill matches, so callers always get three non-null parts.
        Map<String, Map<String, Object>> item1 = Maps.newHashMap();
        Map<Long, Long> item2 = Maps.newHashMap();
        Map<Long, Long> item3 = Maps.newHashMap();
        if (CollectionUtils.isEmpty(data)) {
            return new ThreeTuple<>(item1, item2, item3);
        }
        // Collects the ids for the in filters. Recommender ids are added only when present, and
        // unless every entry has one the recommender filter is left out entirely.
        List<Long> empIds = Lists.newArrayListWithCapacity(data.size());
        List<Long> poolIds = Lists.newArrayListWithCapacity(data.size());
        List<Long> recommendEmpIds = Lists.newArrayListWithCapacity(data.size());
        Collection<Map<String, Object>> values = data.values();
        values.forEach(recommendInfo -> {
            empIds.add((Long) recommendInfo.get("employee"));
            poolIds.add((Long) recommendInfo.get("recommendintopool"));
            Object recommendEmpId = recommendInfo.get("recommendemp");
            if (!Objects.isNull(recommendEmpId)) {
                recommendEmpIds.add((Long) recommendEmpId);
            }

        });
        List<QFilter> filters = Lists.newArrayList();
        filters.add(new QFilter("employee", "in", empIds));
        filters.add(new QFilter("recommendintopool", "in", poolIds));
        if (recommendEmpIds.size() == data.size()) {
            filters.add(new QFilter("recommendemp", "in", recommendEmpIds));
        }
        // Only bills still in RECOMMENDED status count. The in filters on employee and pool match
        // any combination of the listed values, so rows whose key is not in data are skipped
        // below.
        filters.add(new QFilter("recommendstatus", "=", RecommendStatusEnum.RECOMMENDED.getStatus()));
        DynamicObject[] recommendBills = HELPER.queryOriginalArray("id,handlestatus,employee,recommendintopool,recommendemp,recommenddate", filters.toArray(new QFilter[0]));
        if (HRArrayUtils.isEmpty(recommendBills)) {
            return new ThreeTuple<>(item1, item2, item3);
        }
        Set<Long> inPoolRecommendIds = Sets.newHashSet();
        for (DynamicObject recommendBill : recommendBills) {
            // Rebuilds the key in the same format as the keys of data. Employee 10 in pool 20
            // gives "10+20", and recommender 30 makes it "10+20+30". A recommender of 0 adds no
            // part.
            long recommendEmpId = recommendBill.getLong("recommendemp");
            String mapKey = recommendBill.getLong("employee") + "+"
                    + recommendBill.getLong("recommendintopool");
            if (recommendEmpId != 0L) {
                mapKey = mapKey + "+" + recommendEmpId;
            }
            Map<String, Object> objectMap = data.get(mapKey);
            if (CollectionUtils.isEmpty(objectMap)) {
                continue;
            }
            Map<String, Object> recommendInfoMap = item1.get(mapKey);
            Map<String, Object> map = Maps.newHashMap();
            long recommendId = recommendBill.getLong("id");
            map.put("id", recommendId);
            map.put("handlestatus", recommendBill.getString("handlestatus"));
            map.put("recommenddate", recommendBill.getDate("recommenddate"));
            if (CollectionUtils.isEmpty(recommendInfoMap)) { // 判断列表中是否存在对同一个人才推荐给相同池的状态
                item1.put(mapKey, map);
                if (HandleStatusEnum.INITIATED_INTO_POOL.getStatus().equals(recommendBill.getString("handlestatus"))) {
                    inPoolRecommendIds.add(recommendId);
                }
            } else { // 存在，则判断推荐时间，保留最新的一条记录
                Date recommendDate = (Date) recommendInfoMap.get("recommenddate");
                if (recommendDate.compareTo(recommendBill.getDate("recommenddate")) < 0) { // 比结果集中较新
                    // The older bill's id is dropped first so that inPoolRecommendIds stays in
                    // step with item1. A bill with an equal or earlier date leaves the stored one
                    // in place.
                    inPoolRecommendIds.remove(recommendInfoMap.get("id"));
                    item1.put(mapKey, map);
                    if (HandleStatusEnum.INITIATED_INTO_POOL.getStatus().equals(recommendBill.getString("handlestatus"))) {
                        inPoolRecommendIds.add(recommendId);
                    }
                }
            }
        }
        // Both follow-up lookups take only the ids of kept INITIATED_INTO_POOL bills. Each maps a
        // recommend id to the id of the document that references it, and when two documents share
        // a recommend id the first one wins.
        DynamicObject[] beIntoPoolBills = EntryExitPoolQueryHelper.queryBeIntoPoolBillByRecommendIds("id,businessstatus,entryentity.recommendid", inPoolRecommendIds);
        Map<Long, Long> beIntoPoolBillMap = Arrays.stream(beIntoPoolBills)
                .collect(Collectors.toMap(item -> item.getLong("entryentity.recommendid"), item -> item.getLong("id"), (v1, v2) -> v1));
        DynamicObject[] inPoolReserveTalent = TalentPoolQueryHelper.queryInPoolReserveTalentByRecommendIds("id,inpoolstatus,entryentity.recommendid", inPoolRecommendIds);
        Map<Long, Long> inPoolReserveTalentMap = Arrays.stream(inPoolReserveTalent)
                .collect(Collectors.toMap(item -> item.getLong("entryentity.recommendid"), item -> item.getLong("id"), (v1, v2) -> v1));
        return new ThreeTuple<>(item1, beIntoPoolBillMap, inPoolReserveTalentMap);
    }

    /**
     * 查询指定字段的推荐记录信息
     * @param selectField 查询字段
     * @param recommendIds 推荐记录ID列表
     * @return 查询结果
     */
    public static Map<Long, Map<String, Object>> queryRecommendInfoByIds(String selectField, List<Long> recommendIds) {
        // Each result map holds exactly the comma-separated fields asked for, read from the row by
        // name. The map is keyed by the value read from the row's id field.
        DynamicObject[] dys = HELPER.queryOriginalArray(selectField, new QFilter[]{new QFilter("id", "in", recommendIds)});
        Map<Long, Map<String, Object>> recommendInfo = Maps.newHashMapWithExpectedSize(dys.length);
        String[] split = StringUtils.split(selectField, ",");
        for (DynamicObject dy : dys) {
            Map<String, Object> dyMap = Maps.newHashMapWithExpectedSize(split.length);
            for (String fieldName : split) {
                dyMap.put(fieldName, dy.get(fieldName));
            }
            recommendInfo.put(dy.getLong("id"), dyMap);
        }
        return recommendInfo;
    }

    /**
     * 是否拥有发起新的推荐权限
     * @return 是否拥有
     */
    public static boolean hasNewRecommendPerm() {
        // Checks the current request user against the talp_talentrecommend entity, passing the two
        // fixed identifiers as they stand. The result is whatever the permission service returns.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "3=0WAUGB+EOW", "talp_talentrecommend", "47156aff000000ac");
    }

    /**
     * 查询接收组织为空的推荐记录
     * @return 推荐记录列表
     */
    public static DynamicObject[] queryReceivingOrgIsZero() {
        // Matches bills whose receivingorg equals 0 and returns the id, receivingorg and
        // recommendintopool of each.
        return HELPER.query("id,receivingorg,recommendintopool", new QFilter[]{new QFilter("receivingorg", "=", 0L)});
    }
    /**
     * 生成空的推荐单据对象
     * @return 空的推荐单据对象
     */
    public static DynamicObject generateEmptyDy() {
        // Builds a new, unsaved object of the bill entity held by HELPER.
        return HELPER.generateEmptyDynamicObject();
    }
}
