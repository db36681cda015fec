/*
 * Handles a business event whose business keys are ids of hpfs_chgrecord change records. It parses
 * the keys to longs and loads those records. For each record whose change event id is 1070, it
 * runs the three leave steps for that record's employee: leaving talent pools, ignoring pending
 * recommendations and stopping entry/exit bills. If no record is found it logs a warning and
 * returns null; otherwise it returns the default IEventServicePlugin result.
 */
package kd.tdc.talp.business.event;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.talp.business.application.service.EntryExitPoolApplicationService;
import kd.tdc.talp.business.application.service.RecommendApplicationService;
import kd.tdc.tdcs.bussiness.application.service.TalentPoolApplicationService;

/**
 * 业务影响监听
 *
 */
public class QuitEventServicePlugin implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(QuitEventServicePlugin.class);

    /**
     * Path to the change event id through the record's change category, read on each record to
     * decide whether it triggers the leave steps.
     */
    private static final String CHGCATEGORY_EVENT_ID = "chgcategory.chgevent.id";
    @Override
    public Object handleEvent(KDBizEvent evt) {
        EntityEvent entityEvent = (EntityEvent) evt;
        LOG.info("eventId:{},eventNumber:{},source:{}", entityEvent.getEventId(), entityEvent.getEventNumber(), entityEvent.getSource());
        // A key that is not a valid long aborts the whole event with a KDBizException before any
        // record is loaded.
        List<Long> businessKeys = strListToLongList(entityEvent.getBusinesskeys());

        LOG.info("businessKeys:{}", businessKeys);
        // Created per event; it loads full change records, which carry the employee, bill number
        // and change category read below.
        HRBaseServiceHelper chgRecordHelper = new HRBaseServiceHelper("hpfs_chgrecord");


        DynamicObject[] chgRecords= chgRecordHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in",businessKeys)}
        );

        // With no keys, or keys that match no record, no service is called.
        if(chgRecords.length==0){
            LOG.warn("chgRecords is empty");
            return null;
        }


        //离职 人才库
        RecommendApplicationService recommendApplicationService = new RecommendApplicationService();
        EntryExitPoolApplicationService entryExitPoolApplicationService = new EntryExitPoolApplicationService();
        TalentPoolApplicationService talentPoolApplicationService = new TalentPoolApplicationService();
        for (DynamicObject chgRecord : chgRecords) {
            // Only records whose change event id is 1070 trigger the steps; other change records
            // are skipped.
            if(1070L==chgRecord.getLong(CHGCATEGORY_EVENT_ID)){
                long empId=chgRecord.getLong("employee.id");
                String billNo= chgRecord.getString("billno");
                //离职 人才库
                talentPoolApplicationService.leaveExitPool(empId, billNo);
                //离职 忽略推荐
                recommendApplicationService.leaveIgnoreRecommend(empId);
                //离职 终止出入库单
                entryExitPoolApplicationService.leaveStopEntryExitBill(empId);

            }
        }




        return IEventServicePlugin.super.handleEvent(evt);
    }



    /***
     * 字符串数组转换成Long数组
     * @param strList 字符串数组
     * @return Long数组
     * @throws KDBizException 抛出业务异常
     */
    private List<Long> strListToLongList(List<String> strList){
        // Null or empty input yields an empty list, never null.
        if(strList == null || strList.isEmpty()){
            return new ArrayList<>();
        }
        // Null or blank entries are dropped and the rest are trimmed, so " 12 " becomes 12L, while
        // "12a" throws NumberFormatException, which is logged and rethrown as KDBizException.
        return strList.stream().filter(str -> str !=null && !str.trim().isEmpty()).map(str -> {
            try {
                return Long.valueOf(str.trim());
            } catch (NumberFormatException e) {
                LOG.error(e);
                throw  new KDBizException(e.getMessage()) ;
            }
        }).collect(Collectors.toList());
    }

}
