/*
 * Applies approved talent-pool entry and exit requests once their effective dates arrive, and
 * gives small helpers for reading, saving, opening and stopping these bills.
 * effectiveEntryExitPool loads the approved bills that are still waiting, moves those whose date
 * has come to their final status, and then updates the talent pools. Exits are handled first and
 * entries second, each under its own transaction handle. An exit failure throws before entries are
 * touched. Writes go through the entry/exit pool domain service and the shared talent pool
 * application service.
 */
package kd.tdc.talp.business.application.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.business.domain.pool.service.EntryExitPoolDomainService;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.common.enums.entryexitpool.JumpEntryExitPoolEnum;
import kd.tdc.tdcs.bussiness.application.service.TalentPoolApplicationService;

public class EntryExitPoolApplicationService {
    private static final Log LOG = LogFactory.getLog(EntryExitPoolApplicationService.class);

    /**
     * 进退池审批单查询
     *
     * @param qFilters qFilters
     */
    private DynamicObject[] queryAuditCompletedBill(QFilter[] qFilters) {
        // A new domain service instance is created on each call; nothing is cached between calls.
        EntryExitPoolDomainService entryExitPoolDomainService = new EntryExitPoolDomainService();
        return entryExitPoolDomainService.loadDynamicObjectArray(qFilters);
    }

    /**
     * 保存申请单据
     *
     * @param beUpdateBills 更新的单据
     */
    public void updateEntryExitPoolBills(DynamicObject[] beUpdateBills) {
        EntryExitPoolDomainService entryExitPoolDomainService = new EntryExitPoolDomainService();
        entryExitPoolDomainService.updateEntryExitPoolBills(beUpdateBills);
    }

    /**
     * 进退池生效
     */
    public void effectiveEntryExitPool() {
        TalentPoolApplicationService talentPoolApplicationService = new TalentPoolApplicationService();
        // Both dates are the current moment. currDate stamps modifytime, and truncateCurrDate is
        // the cutoff the effective dates are compared with.
        Date currDate = new Date();
        Date truncateCurrDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();

        DynamicObject[] entryExitPoolBills = queryAuditCompletedBill();
        // When no bill is waiting, the method returns before any transaction is opened.
        if (!HRArrayUtils.isNotEmpty(entryExitPoolBills)) {
            return;
        }
        DynamicObjectCollection beUpdateEntryPoolBillColl = new DynamicObjectCollection();
        DynamicObjectCollection beUpdateExitPoolBillColl = new DynamicObjectCollection();
        Arrays.stream(entryExitPoolBills).forEach(item -> {
            String businessStatus = item.getString("businessstatus");
            if (HRStringUtils.equals(businessStatus, EntryExitPoolStatusEnum.INTO_POOL.getStatus())) {
                // A bill becomes in-pool only when its entry date is on or before the cutoff; a
                // bill dated later stays in the waiting status and is checked again on a later
                // run.
                if (item.getDate("intopooldate").compareTo(truncateCurrDate) <= 0) {
                    item.set("businessstatus", EntryExitPoolStatusEnum.IN_POOL.getStatus());
                    item.set("modifytime", currDate);
                    item.set("modifier", currUserId);
                    beUpdateEntryPoolBillColl.add(item);
                }
            } else if (HRStringUtils.equals(businessStatus, EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus())) {
                Date outOfPoolDate = item.getDate("outofpooldate");
                // The exit date is checked for null first, so an exit bill without a date is
                // skipped instead of failing the comparison.
                if (!Objects.isNull(outOfPoolDate) && outOfPoolDate.compareTo(truncateCurrDate) <= 0) {
                    item.set("businessstatus", EntryExitPoolStatusEnum.OUT_POOL.getStatus());
                    item.set("modifier", currUserId);
                    item.set("modifytime", currDate);
                    beUpdateExitPoolBillColl.add(item);
                }
            }
        });

        // The exit group runs first. Any exception marks this handle for rollback, and the finally
        // block always closes the handle.
        TXHandle exitTxHandle = TX.required();
        try {
            if (!CollectionUtils.isEmpty(beUpdateExitPoolBillColl)) {
                /* 修改业务状态 */
                updateEntryExitPoolBills(beUpdateExitPoolBillColl.toArray(new DynamicObject[0]));

                /* 修改预备人才库状态 */
                talentPoolApplicationService.updateReserveTalentColl(beUpdateExitPoolBillColl.toArray(new DynamicObject[0]));

                /* 按人才池扣减在池人数 */
                Map<Long, List<DynamicObject>> poolSubtractNumMap = beUpdateExitPoolBillColl.stream().collect(Collectors.groupingBy(bill -> bill.getLong("talentpool_id")));
                talentPoolApplicationService.batchSubtractInPoolNum(poolSubtractNumMap);
            }
        } catch (Exception exception) {
            LOG.error("TalentPoolApplicationService###effectiveExitPool", exception);
            exitTxHandle.markRollback();
            throw new KDBizException(ResManager.loadKDString("出池生效失败。",
                    "EntryExitPoolApplicationService_0",
                    "tdc-talp-business",
                    new Object[0]));
        } finally {
            exitTxHandle.close();
        }

        // The entry group uses a second handle. It is reached only if the exit block did not
        // throw, and it rolls back and rethrows in the same way.
        TXHandle entryTxHandle = TX.required();
        try {
            if (!CollectionUtils.isEmpty(beUpdateEntryPoolBillColl)) {
                /* 修改业务状态 */
                updateEntryExitPoolBills(beUpdateEntryPoolBillColl.toArray(new DynamicObject[0]));

                /* 生成可用的预备人才库数据 */
                talentPoolApplicationService.generateReserveTalentColl(beUpdateEntryPoolBillColl.toArray(new DynamicObject[0]));

                /* 按人才池增加在池人数 */
                Map<Long, List<DynamicObject>> canAddSizeMap = beUpdateEntryPoolBillColl.stream().collect(Collectors.groupingBy(bill -> bill.getLong("talentpool_id")));
                talentPoolApplicationService.batchAddInPoolNum(canAddSizeMap);
            }
        } catch (Exception exception) {
            LOG.error("TalentPoolApplicationService###effectiveEntryPool", exception);
            entryTxHandle.markRollback();
            throw new KDBizException(ResManager.loadKDString("入池生效失败。",
                    "EntryExitPoolApplicationService_1",
                    "tdc-talp-business",
                    new Object[0]));
        } finally {
            entryTxHandle.close();
        }

    }

    private DynamicObject[] queryAuditCompletedBill() {
        // Waiting bills are those whose business status is still entering or leaving the pool and
        // whose bill status is "C".
        return queryAuditCompletedBill(new QFilter[]{new QFilter("businessstatus",
                "in",
                Lists.newArrayList(EntryExitPoolStatusEnum.INTO_POOL.getStatus(),
                        EntryExitPoolStatusEnum.OUT_TO_POOL.getStatus())),
                new QFilter("billstatus",
                        "=",
                        "C")});
    }

    /**
     * Builds a new-bill page opened in a main tab, with the form chosen by the operation key. It
     * returns null when no jump entry matches the key, so callers must check for null before
     * showing it.
     */
    public BillShowParameter buildFormShowParameter(String operateKey) {
        BillShowParameter bsp = new BillShowParameter();
        bsp.setStatus(OperationStatus.ADDNEW);
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        JumpEntryExitPoolEnum enumByOperationKey = JumpEntryExitPoolEnum.getEnumByOperationKey(operateKey);
        if (Objects.isNull(enumByOperationKey)) {
            return null;
        }
        bsp.setFormId(enumByOperationKey.getFormId());
        return bsp;
    }

    /**
     * Stops the entry/exit bills of the given employee through the domain service.
     */
    public void leaveStopEntryExitBill(Long employee) {
        EntryExitPoolDomainService entryExitPoolDomainService = new EntryExitPoolDomainService();
        entryExitPoolDomainService.leaveStopEntryExitBill(employee);
    }
}
