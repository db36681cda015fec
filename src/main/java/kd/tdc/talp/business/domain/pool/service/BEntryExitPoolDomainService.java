/*
 * Saves batch entry/exit talent pool base records in one call through a static helper bound to
 * talp_bentryexitpoolbase.
 */
package kd.tdc.talp.business.domain.pool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量加入/转出人才库领域服务
 */
public class BEntryExitPoolDomainService {
    
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("talp_bentryexitpoolbase");


    public void updateEntryExitPoolBills(DynamicObject[] beUpdateBills) {
        HELPER.updateDatas(beUpdateBills);
    }
}
