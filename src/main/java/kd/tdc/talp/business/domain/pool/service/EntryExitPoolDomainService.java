/*
 * Ends an employee's open entry and exit talent pool bills when the employee leaves, and also
 * offers thin load and update wrappers. leaveStopEntryExitBill queries the employee's bills in
 * four open statuses and groups them by apply type. It hands each group to one of two private
 * routines, which fill one shared collection. Single bills with a workflow are terminated at once
 * by the terminate operation. All other bills are changed in memory and saved together in one
 * final update, which is never reached if an earlier step throws.
 */
package kd.tdc.talp.business.domain.pool.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.tdc.talp.business.domain.pool.EntryExitPoolQueryHelper;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.tdcs.enums.common.BillStatusEnum;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * 加入人才库/转出人才库领域服务
 */
public class EntryExitPoolDomainService {

    private static final HRBaseServiceHelper ENTRY_EXIT_POOL_HELPER = new HRBaseServiceHelper("talp_entryexitpoolbase");


    public DynamicObject[] loadDynamicObjectArray(QFilter[] qFilters) {
        return ENTRY_EXIT_POOL_HELPER.loadDynamicObjectArray(qFilters);
    }


    public void updateEntryExitPoolBills(DynamicObject[] beUpdateBills) {
        ENTRY_EXIT_POOL_HELPER.updateDatas(beUpdateBills);
    }


    /**
     * 处理员工离职时加入/转出人才库单据的操作
     *  1. 如果加入人才库单据为待提交，应更新单据业务状态为已终止
     *  2. 如果加入人才库单据为已加入，应更新单据状态为已终止
     *  3. 如果转出人才库单据为待提交，应更新单据业务状态为已终止
     *  4. 如果转出人才库单据为已转出，应更新单据业务状态为已终止
     * @param employee 员工id
     */
    public void leaveStopEntryExitBill(Long employee) {

        // 查询条件
        Set<String> businessStatusSet = Stream.of(
                // 待提交加入
                EntryExitPoolStatusEnum.BE_SUBMIT_INTO_POOL.getStatus(),
                // 已加入
                EntryExitPoolStatusEnum.INTO_POOL.getStatus(),
                // 待提交转出
                EntryExitPoolStatusEnum.BE_SUBMIT_OUT_TO_POOL.getStatus(),
                // 已转出
                EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus()
        ).collect(Collectors.toSet());
        QFilter businessStatusFilter = new QFilter("businessstatus", QCP.in, businessStatusSet);
        QFilter empFilter = new QFilter("employee", QCP.equals, employee);
        // The fields read here serve both the grouping and the values set later: apply type,
        // workflow flag, and the status and terminate fields.
        DynamicObject[] dys = ENTRY_EXIT_POOL_HELPER.query("id,applyType,businessstatus,batchid,isexistsworkflow,terminatedate,terminater,terminationidea,billstatus", new QFilter[]{businessStatusFilter, empFilter});
        if(dys == null || dys.length < 1) {
            // An employee with no open bills leaves nothing to do, and no update is issued.
            return;
        }

        DynamicObjectCollection beTerminateColl = new DynamicObjectCollection();
        // 单据分组，操作分为几类：批量加入人才库，加入人才库，批量转出人才库，转出人才库
        Map<String, List<DynamicObject>> groupDy = Arrays.stream(dys).collect(Collectors.groupingBy(item -> item.getString("applytype")));
        // 加入人才库
        List<DynamicObject> inPoolDys = groupDy.get(ApplyTypeEnum.IN_POOL_PAGE.getApplyType());
        if (HRCollUtil.isNotEmpty(inPoolDys)) {
            groupTerminateBill(beTerminateColl, inPoolDys, ApplyTypeEnum.IN_POOL_PAGE);
        }

        // 转出人才库
        List<DynamicObject> outPoolDys = groupDy.get(ApplyTypeEnum.OUT_POOL_PAGE.getApplyType());
        if (HRCollUtil.isNotEmpty(outPoolDys)) {
            groupTerminateBill(beTerminateColl, outPoolDys, ApplyTypeEnum.OUT_POOL_PAGE);
        }

        // 批量加入人才库
        List<DynamicObject> batchInPoolDys = groupDy.get(ApplyTypeEnum.BATCH_IN_POOL_PAGE.getApplyType());
        if (HRCollUtil.isNotEmpty(batchInPoolDys)) {
            // Batch-type bills only get their business status and terminate fields changed; their
            // billstatus is left as it is and no operation runs.
            updateBillInfo(beTerminateColl,batchInPoolDys);
        }

        // 批量转出人才库
        List<DynamicObject> batchOutPoolDys = groupDy.get(ApplyTypeEnum.BATCH_OUT_POOL_PAGE.getApplyType());
        if (HRCollUtil.isNotEmpty(batchOutPoolDys)) {
            updateBillInfo(beTerminateColl,batchOutPoolDys);
        }

        // 更新单据信息
        if (HRCollUtil.isNotEmpty(beTerminateColl)) {
            // One update writes every bill both routines collected. For example, take one entry
            // bill with a workflow, one entry bill without a workflow and one batch exit bill: the
            // first was ended by the terminate operation and is not in this collection, while the
            // other two are saved here in one call.
            ENTRY_EXIT_POOL_HELPER.updateDatas(beTerminateColl.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 更新单据信息
     * @param beTerminateColl 更新后单据集合
     * @param batchInPoolDys 初始批量单据集合
     */
    private void updateBillInfo(DynamicObjectCollection beTerminateColl, List<DynamicObject> batchInPoolDys) {

        // Date, user and idea are taken once, so every bill in the group gets the same terminate
        // time and the current request user as terminater.
        Date terminateDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        String terminateIdea = ResManager.loadKDString("员工离职，自动终止。", "EntryExitPoolDomainService_0", "tdc-talp-business", new Object[0]);
        for (DynamicObject dy : batchInPoolDys) {
            // 单据状态置为已终止
            dy.set("businessstatus",EntryExitPoolStatusEnum.TERMINATED.getStatus());
            dy.set("terminatedate",terminateDate);
            dy.set("terminater",currUserId);
            dy.set("terminationidea",terminateIdea);
            beTerminateColl.add(dy);
        }
    }


    /**
     * Splits single bills on the isexistsworkflow flag. Bills with a workflow instance are
     * reloaded as full bills and ended by the terminate operation. The rest are marked discarded
     * and terminated in memory, then added to beTerminateColl for the caller to save.
     */
    private void groupTerminateBill(DynamicObjectCollection beTerminateColl, List<DynamicObject> inPoolDys, ApplyTypeEnum poolPage) {

        Date terminateDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        String terminateIdea = ResManager.loadKDString("员工离职，自动终止。", "EntryExitPoolDomainService_0", "tdc-talp-business", new Object[0]);

        OperateOption option = OperateOption.create();
        // 终止理由
        option.setVariableValue("terminationidea", terminateIdea);
        option.setVariableValue("terminate", "true");
        option.setVariableValue("isopcancel", "0");

        // 已有流程实例
        List<DynamicObject> existsWorkflow = inPoolDys.stream().filter(item -> item.getBoolean("isexistsworkflow")).collect(Collectors.toList());
        if (HRCollUtil.isNotEmpty(existsWorkflow)) {
            // The queried rows hold only the selected fields, so these bills are reloaded by id
            // from the entry or exit bill entity that poolPage selects.
            DynamicObject[] bills = EntryExitPoolQueryHelper.loadDys(
                    poolPage.getApplyType(),
                    existsWorkflow.stream().map(dy -> dy.getLong("id")).toArray()
            );
            // 有权限终止
            option.setVariableValue("ishasright", "true");
            option.setVariableValue("skipCheckDataPermission", "true");
            // The result of the operation is not checked, and these bills are never added to
            // beTerminateColl, so only the operation itself changes them.
            OperationServiceHelper.executeOperate(
                    "terminate",
                    ApplyTypeEnum.IN_POOL_PAGE == poolPage ? "talp_entrypoolbill" : "talp_exitpoolbill",
                    bills,
                    option);
        }

        // 不存在流程实例
        List<DynamicObject> notExistsWorkflow = inPoolDys.stream().filter(item -> !item.getBoolean("isexistsworkflow")).collect(Collectors.toList());
        for (DynamicObject dy : notExistsWorkflow) {

            // 单据状态置为废弃
            dy.set("billstatus",BillStatusEnum.DISCARD.getBillStatus());

            // 业务状态置为已终止
            dy.set("businessstatus",EntryExitPoolStatusEnum.TERMINATED.getStatus());
            dy.set("terminatedate",terminateDate);
            dy.set("terminater",currUserId);
            dy.set("terminationidea",terminateIdea);
            beTerminateColl.add(dy);
        }
    }
}
