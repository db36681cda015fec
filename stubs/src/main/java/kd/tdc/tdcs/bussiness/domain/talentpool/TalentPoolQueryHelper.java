/*
 * Stand-in for the shared talent module's talent pool look-ups, on the stand-in entities
 * tdcs_talentpool (createorg, inpoolnum) and tdcs_reservetalent (employee, talentpool,
 * inpoolstatus, billno, entryentity.recommendid).
 */
package kd.tdc.tdcs.bussiness.domain.talentpool;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentPoolQueryHelper {
    public static final HRBaseServiceHelper POOL_HELPER = new HRBaseServiceHelper("tdcs_talentpool");
    public static final HRBaseServiceHelper RESERVE_TALENT_HELPER = new HRBaseServiceHelper("tdcs_reservetalent");
    /** inpoolstatus of a reserve talent in its pool, and out of it. */
    public static final String IN_POOL = "1";
    public static final String OUT_POOL = "0";

    public static DynamicObject[] queryTalentPoolInfoByIds(String selectFields, List<Long> ids) {
        return POOL_HELPER.queryOriginalArray(selectFields, new QFilter[]{new QFilter("id", QCP.in, ids)});
    }

    public static DynamicObject[] queryInPoolReserveTalentByRecommendIds(String selectFields, Set<Long> recommendIds) {
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields, new QFilter[]{
                new QFilter("entryentity.recommendid", QCP.in, recommendIds),
                new QFilter("inpoolstatus", QCP.equals, IN_POOL)});
    }
}
