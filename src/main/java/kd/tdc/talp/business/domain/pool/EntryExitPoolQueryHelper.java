/*
 * Queries single entry/exit talent pool bills through a static helper bound to
 * talp_entryexitpoolbase. It looks bills up by id or batch id, loads the full entry or exit bill
 * by apply type, checks whether an employee already has a bill in a pool, and checks the user's
 * permission to create entry bills. Entry and exit bills share this base entity and are told apart
 * by businessstatus, which is why the existence checks filter on status.
 */
package kd.tdc.talp.business.domain.pool;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

public class EntryExitPoolQueryHelper {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("talp_entryexitpoolbase");


    public static DynamicObject[] queryByIds(String selectFields, List<Long> ids) {
        return HELPER.queryOriginalArray(
                selectFields,
                new QFilter[]{new QFilter("id", QCP.in, ids)});
    }

    public static DynamicObject[] queryByBatchId(String selectFields, long batchId) {
        // Returns every bill whose batchid equals the given value, so all bills carrying one batch
        // id come back together; the list variant does the same for many batch ids at once.
        return HELPER.query(selectFields, new QFilter[]{new QFilter("batchid",QCP.equals,batchId)});
    }

    public static DynamicObject[] queryByBatchIds(String selectFields, List<Long> batchIds) {
        return HELPER.query(selectFields, new QFilter[]{new QFilter("batchid",QCP.in,batchIds)});
    }


    /**
     * 获取加入人才库/转出人才库主表(单个)信息
     * @param applyType 申请类型
     * @param pkArray id数组
     * @return DynamicObject[]
     */
    public static DynamicObject[] loadDys(String applyType, Object[] pkArray) {

        // 单个加入人才库主表
        if (ApplyTypeEnum.IN_POOL_PAGE.getApplyType().equals(applyType)) {

            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("talp_entrypoolbill");
            return serviceHelper.loadDynamicObjectArray(pkArray);
        } else if (ApplyTypeEnum.OUT_POOL_PAGE.getApplyType().equals(applyType)) {

            // 单个转出人才库
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("talp_exitpoolbill");
            return serviceHelper.loadDynamicObjectArray(pkArray);
        }

        // Only the two single-bill apply types are handled; the batch types and null return null.
        return null;
    }

    /**
     * 获取DynamicObject
     * @param selectField 查询字段
     * @param focusRowPkId id
     * @return 加入/转出人才库单据
     */
    public static DynamicObject queryOriginalOneByIds(String selectField, Object focusRowPkId) {
        return HELPER.queryOriginalOne(selectField, focusRowPkId);
    }


    /**
     * 加入人才库单据是否存在
     * @param pkId 需排除的单据id
     * @param talentPoolId 人才库id
     * @param employeeId 雇员id
     * @return true:存在，false:不存在
     */
    public static boolean isExistsEntryPoolBill(long pkId, Long talentPoolId, Long employeeId) {
        // The four conditions are combined with AND: same employee, same pool, status already in
        // pool, and an id other than pkId. That last condition keeps the bill being checked from
        // counting itself.
        return HELPER.isExists(new QFilter[]{
                new QFilter("employee", QCP.equals,employeeId),
                new QFilter("talentpool",QCP.equals,talentPoolId),
                new QFilter("id",QCP.not_equals,pkId),
                // 已加入人才库
                new QFilter("businessstatus", QCP.equals, EntryExitPoolStatusEnum.INTO_POOL.getStatus())
        });
    }

    /**
     * 转出人才库单据是否存在
     * @param pkId 需排除的单据id
     * @param talentPoolId 人才库id
     * @param employeeId 雇员id
     * @return true:存在，false:不存在
     */
    public static boolean isExistsExitPoolBill(long pkId, Long talentPoolId, Long employeeId) {
        // Same check as isExistsEntryPoolBill but with the transferred-out status, so a bill still
        // pending submit does not count.
        return HELPER.isExists(new QFilter[]{
                new QFilter("employee", QCP.equals,employeeId),
                new QFilter("talentpool",QCP.equals,talentPoolId),
                new QFilter("id",QCP.not_equals,pkId),
                // 已转出人才库
                new QFilter("businessstatus", QCP.equals, EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus())
        });
    }

    public static DynamicObject[] queryBeIntoPoolBillByRecommendIds(String selectFields, Set<Long> inPoolRecommendIds) {

        // Matches the recommendid of any entry row and keeps only bills pending submit into the
        // pool or already in it, so terminated and exit bills are left out.
        return HELPER.queryOriginalArray(
                selectFields,
                new QFilter[]{
                        new QFilter("entryentity.recommendid",QCP.in,inPoolRecommendIds),
                        new QFilter("businessstatus",QCP.in, Lists.newArrayList(EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL.getStatus(), EntryExitPoolStatusEnum.INTO_POOL.getStatus()))
        });
    }

    /**
     * 当前用户是否有加入人才库单据的权限
     *
     * @return true:有权限，false:无权限
     */
    public static boolean hasNewEntryPoolPerm() {
        // Checks the current request user against the entry pool bill entity with fixed
        // identifiers; the result reflects that single permission only.
        return PermissionServiceHelper.checkPermission(
                RequestContext.get().getCurrUserId(),
                "3=0WAUGB+EOW",
                "talp_entrypoolbill",
                "47156aff000000ac");
    }
}
