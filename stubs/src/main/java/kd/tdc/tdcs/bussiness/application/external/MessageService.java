/*
 * Stand-in for the shared talent module's message service: records each template message as a row
 * of the stand-in entity MESSAGE_ENTITY (billid, receiver, entitynumber, template).
 */
package kd.tdc.tdcs.bussiness.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MessageService {
    public static final String MESSAGE_ENTITY = "tdcs_message";

    public void sendTemplateMessageNoBtn(long billId, long receiverId, String entityNumber, String templateNumber) {
        HRBaseServiceHelper messages = new HRBaseServiceHelper(MESSAGE_ENTITY);
        DynamicObject message = messages.generateEmptyDynamicObject();
        message.set("billid", billId);
        message.set("receiver", receiverId);
        message.set("entitynumber", entityNumber);
        message.set("template", templateNumber);
        messages.save(new DynamicObject[]{message});
    }
}
