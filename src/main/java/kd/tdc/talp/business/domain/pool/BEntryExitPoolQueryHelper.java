/*
 * Reads the shared base records of batch entry/exit talent pool bills through one static helper
 * bound to talp_bentryexitpoolbase. It can also load the full batch entry or batch exit bill,
 * chosen by apply type. Every method is static, and the shared helper is the only state.
 */
package kd.tdc.talp.business.domain.pool;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * 批量加入/转出人才库单据查询助手
 */
public class BEntryExitPoolQueryHelper {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("talp_bentryexitpoolbase");


    /**
     * Matches every id in the list with a single in-filter; ids that have no record are simply
     * absent from the returned array.
     */
    public static DynamicObject[] queryByIds(String selectFields, List<Long> ids) {
        return HELPER.queryOriginalArray(
                selectFields,
                new QFilter[]{new QFilter("id", QCP.in, ids)});
    }

    public static Object queryIdByBillNo(Object billNo) {
        DynamicObject dy = HELPER.queryOriginalOne(new QFilter("billno", QCP.equals, billNo));
        // A bill number with no match yields 0L rather than null, so callers must treat 0 as not
        // found.
        return Objects.isNull(dy) ? 0L : dy.getLong("id");
    }

    /**
     * 获取DynamicObject
     * @param selectField 查询字段
     * @param focusRowPkId id
     * @return 批量加入/转出人才库单据
     */
    public static DynamicObject queryOriginalOneByIds(String selectField, Object focusRowPkId) {
        return HELPER.queryOriginalOne(selectField, focusRowPkId);
    }

    /**
     * 加载批量加入/转出人才库单据
     * @param applyType 申请类型
     * @param pkArray 单据id 数组
     * @return 批量加入/转出人才库单据，申请类型不匹配时为null
     */
    public static DynamicObject[] loadDys(String applyType, Object[] pkArray) {

        // 批量加入人才库单据
        if (ApplyTypeEnum.BATCH_IN_POOL_PAGE.getApplyType().equals(applyType)) {

            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("talp_bentrypoolbill");
            return serviceHelper.loadDynamicObjectArray(pkArray);
        } else if (ApplyTypeEnum.BATCH_OUT_POOL_PAGE.getApplyType().equals(applyType)) {

            // 批量转出人才库
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("talp_bexitpoolbill");
            return serviceHelper.loadDynamicObjectArray(pkArray);
        }

        // Any apply type other than the two batch types, null included, returns null rather than
        // an empty array.
        return null;
    }
}
