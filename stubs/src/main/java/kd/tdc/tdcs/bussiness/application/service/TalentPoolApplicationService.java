/*
 * Stand-in for the shared talent module's talent pool service: keeps reserve talents and pool
 * counts on the stand-in entities named in TalentPoolQueryHelper.
 */
package kd.tdc.tdcs.bussiness.application.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

import static kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper.IN_POOL;
import static kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper.OUT_POOL;
import static kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper.POOL_HELPER;
import static kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper.RESERVE_TALENT_HELPER;

public class TalentPoolApplicationService {

    /** One in-pool reserve talent per entry bill: its employee, its pool, its entry rows' recommendids. */
    public void generateReserveTalentColl(DynamicObject[] entryBills) {
        for (DynamicObject bill : entryBills) {
            DynamicObject talent = RESERVE_TALENT_HELPER.generateEmptyDynamicObject();
            talent.set("employee", bill.getLong("employee"));
            talent.set("talentpool", bill.getLong("talentpool"));
            talent.set("inpoolstatus", IN_POOL);
            DynamicObjectCollection entries = new DynamicObjectCollection();
            Object billEntries = bill.get("entryentity");
            if (billEntries instanceof DynamicObjectCollection) {
                for (DynamicObject billEntry : (DynamicObjectCollection) billEntries) {
                    DynamicObject entry = new DynamicObject();
                    entry.set("recommendid", billEntry.getLong("recommendid"));
                    entries.add(entry);
                }
            }
            talent.set("entryentity", entries);
            RESERVE_TALENT_HELPER.save(new DynamicObject[]{talent});
        }
    }

    /** Takes each exit bill's employee's in-pool reserve talent of that pool out of the pool. */
    public void updateReserveTalentColl(DynamicObject[] exitBills) {
        for (DynamicObject bill : exitBills) {
            takeOut(inPoolTalents(new QFilter("employee", QCP.equals, bill.getLong("employee")),
                    new QFilter("talentpool", QCP.equals, bill.getLong("talentpool"))), null);
        }
    }

    public void batchAddInPoolNum(Map<Long, List<DynamicObject>> poolBills) {
        changeInPoolNum(poolBills, 1);
    }

    public void batchSubtractInPoolNum(Map<Long, List<DynamicObject>> poolBills) {
        changeInPoolNum(poolBills, -1);
    }

    /** Takes every in-pool reserve talent of the employee out of its pool, recording the bill number. */
    public void leaveExitPool(long employeeId, String billNo) {
        DynamicObject[] talents = inPoolTalents(new QFilter("employee", QCP.equals, employeeId));
        takeOut(talents, billNo);
        batchSubtractInPoolNum(Arrays.stream(talents).collect(Collectors.groupingBy(talent -> talent.getLong("talentpool"))));
    }

    private DynamicObject[] inPoolTalents(QFilter... filters) {
        List<QFilter> all = new ArrayList<>(Arrays.asList(filters));
        all.add(new QFilter("inpoolstatus", QCP.equals, IN_POOL));
        return RESERVE_TALENT_HELPER.query("talentpool,inpoolstatus", all.toArray(new QFilter[0]));
    }

    private void takeOut(DynamicObject[] talents, String billNo) {
        for (DynamicObject talent : talents) {
            talent.set("inpoolstatus", OUT_POOL);
            if (billNo != null) {
                talent.set("billno", billNo);
            }
        }
        RESERVE_TALENT_HELPER.updateDatas(talents);
    }

    private void changeInPoolNum(Map<Long, List<DynamicObject>> poolBills, int sign) {
        poolBills.forEach((poolId, bills) -> {
            DynamicObject pool = POOL_HELPER.queryOriginalOne("inpoolnum", poolId);
            if (pool == null) {
                throw new KDBizException("talent pool " + poolId + " is not stored");
            }
            pool.set("inpoolnum", pool.getLong("inpoolnum") + sign * bills.size());
            POOL_HELPER.updateDatas(new DynamicObject[]{pool});
        });
    }
}
