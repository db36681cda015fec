/*
 * Reads and writes recommendation bills of entity talp_recommendbasebill, all through one shared
 * HRBaseServiceHelper. recommendIntoPool builds new bills from employee rows via buildSaveData,
 * gives each a code-rule number and saves them in one batch. updateHandleStatus and
 * leaveIgnoreRecommend move bills out of the pending (BE_HANDLE) handle status, and poolPermChange
 * points the receiving org of pending bills at each pool's creating org. The update paths only
 * touch bills that are still pending, so repeating a call leaves bills that were already handled
 * unchanged.
 */
package kd.tdc.talp.business.domain.recommend.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.talp.business.domain.recommend.RecommendQueryHelper;
import kd.tdc.talp.common.constants.recommend.RecommendConstants;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;
import kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper;

/**
 * @Description: 人才推荐记录-领域服务
 */
public class RecommendDomainService implements RecommendConstants {
    /**
     * Single helper for the recommendation bill entity; every query, save and update in this class
     * goes through it.
     */
    private final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("talp_recommendbasebill");


    /**
     * Marks each pending bill among recommendIds with the given status, the current user as
     * handler and one shared time, then writes only those bills and returns them. Ids with no
     * bill, and bills that are not pending, are left out, so an empty result means nothing was
     * written.
     */
    public DynamicObjectCollection updateHandleStatus(Set<Long> recommendIds, HandleStatusEnum handleStatusEnum) {
        // recommendemp is loaded but not changed here; it is carried on the returned objects.
        DynamicObject[] dynamicObjects = queryByIds("id,handler,handlestatus,handletime,recommendemp", recommendIds);
        long currUserId = RequestContext.get().getCurrUserId();
        // One Date is taken so every bill in this batch gets the same handle time.
        Date currDate = new Date();

        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (DynamicObject item : dynamicObjects) {
            // 该处理状态是待处理时，进行变更，避免重复变更
            if (HandleStatusEnum.BE_HANDLE.getStatus().equals(item.getString("handlestatus"))) {
                item.set("handlestatus", handleStatusEnum.getStatus());
                item.set("handletime", currDate);
                item.set("handler", currUserId);
                collection.add(item);
            }
        }

        // Skips the update call when no bill was pending.
        if (!CollectionUtils.isEmpty(collection)) {
            HELPER.updateDatas(collection.toArray(new DynamicObject[0]));
        }
        return collection;
    }

    /**
     * Loads the listed fields of the bills whose id is in the given ids; an id with no bill yields
     * no row.
     */
    private DynamicObject[] queryByIds(String selectFields, Collection<Long> recommendIds) {
        return HELPER.query(selectFields, new QFilter[]{new QFilter("id", "in", recommendIds)});
    }


    /**
     * 员工离职时，将其待处理的推荐记录置为忽略
     */
    public void leaveIgnoreRecommend(Long employee) {
        // All four filters must match: this employee's bills that are recommended, still pending
        // and have bill status B or C. Only handlestatus is loaded because it is the only field
        // changed.
        QFilter empFilter = new QFilter("employee", "=", employee);
        QFilter recommendStatusFilter = new QFilter("recommendstatus", "=", RecommendStatusEnum.RECOMMENDED.getStatus());
        QFilter handleStatusFilter = new QFilter("handlestatus", "=", HandleStatusEnum.BE_HANDLE.getStatus());
        QFilter billStatusFilter = new QFilter("billstatus", "in", Lists.newArrayList("B", "C"));
        DynamicObject[] dys = HELPER.query("handlestatus", new QFilter[]{empFilter, recommendStatusFilter, handleStatusFilter, billStatusFilter});
        // Nothing is saved when no bill matches.
        if (HRArrayUtils.isNotEmpty(dys)) {
            Arrays.stream(dys).forEach(dy -> dy.set("handlestatus", HandleStatusEnum.IGNORED.getStatus()));
            HELPER.save(dys);
        }
    }

    /**
     * 保存推荐信息
     *
     * @param dynamicObjects 保存的数据
     */
    public void save(DynamicObject[] dynamicObjects) {
        this.HELPER.save(dynamicObjects);
    }

    /**
     * 人才推荐
     *
     * @param tempSuccessData 存在人才档案记录的员工
     * @param org             推荐组织
     * @param talentFileMap   人才档案信息
     * @param recommendsource 推荐来源
     */
    public void recommendIntoPool(List<Map<String, Object>> tempSuccessData, Long org, Map<Long, Map<String, Long>> talentFileMap, Long recommendsource) {
        //构造数据
        List<DynamicObject> saveData = buildSaveData(org, talentFileMap, tempSuccessData, recommendsource);
        //设置推荐编码
        List<String> billNos = CodeRuleServiceHelper.getNumbers("talp_talentrecommend", saveData);
        // getNumbers is given saveData itself, so index i pairs each bill with its number in the
        // same order.
        for (int i = 0; i < saveData.size(); i++) {
            saveData.get(i).set("billno", billNos.get(i));
        }
        // 批量保存
        save(saveData.toArray(new DynamicObject[]{}));
    }

    /**
     * Turns each employee row (keys employee, recommendemp, recommendintopool, recommendreason)
     * into a new bill that is recommended, pending, and has bill and audit status C. Rows whose
     * employee has no entry in talentFileMap are dropped, so the result can be shorter than the
     * input.
     */
    public List<DynamicObject> buildSaveData(Long org, Map<Long, Map<String, Long>> talentFileMap, List<Map<String, Object>> tempSuccessData, Long recommendSource) {
        // Collects the distinct target pools so their creating orgs are fetched in one query.
        Set<Long> poolIds = Sets.newHashSetWithExpectedSize(tempSuccessData.size());
        for (Map<String, Object> map : tempSuccessData) {
            poolIds.add((Long) map.get("recommendintopool"));
        }
        // 查询库创建组织
        DynamicObject[] poolDys = TalentPoolQueryHelper.queryTalentPoolInfoByIds("id,createorg", Lists.newArrayList(poolIds));
        // Maps pool id to creating org; if a pool id appears twice, the merge function keeps the
        // first value instead of letting toMap throw.
        Map<Long, Long> poolIdOrgMapping = Arrays.stream(poolDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("createorg"), (v1, v2) -> v1));

        List<DynamicObject> saveData = new ArrayList<>(tempSuccessData.size());
        for (Map<String, Object> map : tempSuccessData) {
            DynamicObject dy = RecommendQueryHelper.generateEmptyDy();
            dy.set("org", org);
            Long employee = (Long) map.get("employee");
            Map<String, Long> talentFile = talentFileMap.get(employee);
            // No talent file for this employee: the row is skipped and no bill is created.
            if (talentFile == null) {
                continue;
            }
            dy.set("talentfile", talentFile.get("id"));
            dy.set("recommendemp", map.get("recommendemp"));
            dy.set("employee", employee);
            dy.set("empposrel", talentFile.get("empposrel"));
            Long recommendIntoPool = (Long) map.get("recommendintopool");
            dy.set("recommendintopool", recommendIntoPool);
            // The receiving org is the pool's creating org. A pool the query did not return gives
            // 0: for example, pool 5 absent from poolIdOrgMapping yields receivingorg 0.
            dy.set("receivingorg", poolIdOrgMapping.getOrDefault(recommendIntoPool, 0L));
            dy.set("recommendsource", recommendSource);
            dy.set("recommendreason", map.get("recommendreason"));
            dy.set("recommenddate", new Date());
            dy.set("recommendstatus", RecommendStatusEnum.RECOMMENDED.getStatus());
            dy.set("handlestatus", HandleStatusEnum.BE_HANDLE.getStatus());
            dy.set("billstatus", "C");
            dy.set("auditstatus", "C");
            saveData.add(dy);
        }
        return saveData;
    }


    /**
     * 人才库权限变更
     * 按人才库创建组织更新待处理推荐记录的接收组织
     *
     * @param poolIds 人才库id
     */
    public void poolPermChange(List<Long> poolIds) {
        // 查询库创建组织
        DynamicObject[] poolDys = TalentPoolQueryHelper.queryTalentPoolInfoByIds("id,createorg", Lists.newArrayList(poolIds));
        // Same id-to-creating-org mapping as in buildSaveData.
        Map<Long, Long> poolIdOrgMapping = Arrays.stream(poolDys).collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getLong("createorg"), (v1, v2) -> v1));

        // 对应的推荐记录
        DynamicObject[] recommendDys = HELPER.query("id,receivingorg,recommendintopool",
                new QFilter[]{new QFilter("recommendintopool", "in", poolIds),
                        new QFilter("handlestatus", "=", HandleStatusEnum.BE_HANDLE.getStatus())});
        if (HRArrayUtils.isNotEmpty(recommendDys)) {
            for (DynamicObject recommendDy : recommendDys) {
                // A pool missing from the map gives 0, which fails the check below, so that bill
                // keeps its old receiving org but is still passed to updateDatas.
                long poolCreateOrg = poolIdOrgMapping.getOrDefault(recommendDy.getLong("recommendintopool.id"), 0L);
                if (poolCreateOrg > 0) {
                    recommendDy.set("receivingorg", poolCreateOrg);
                }
            }
            HELPER.updateDatas(recommendDys);
        }
    }
}
