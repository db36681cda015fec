/*
 * Saves changed entry/exit pool bills of the B variant by handing them to a new instance of the
 * matching domain service on each call.
 */
package kd.tdc.talp.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tdc.talp.business.domain.pool.service.BEntryExitPoolDomainService;

public class BEntryExitPoolApplicationService {
    private static final Log LOG = LogFactory.getLog(BEntryExitPoolApplicationService.class);

    /**
     * 保存申请单据
     *
     * @param beUpdateBills 更新的单据
     */
    public void updateEntryExitPoolBills(DynamicObject[] beUpdateBills){
        BEntryExitPoolDomainService bEntryExitPoolDomainService=new BEntryExitPoolDomainService();
        bEntryExitPoolDomainService.updateEntryExitPoolBills(beUpdateBills);
    }
}
