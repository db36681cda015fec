/*
 * Stand-in for the shared talent module's talent file service, on the stand-in entity
 * tdcs_talentfile (employee, org, empposrel).
 */
package kd.tdc.tdcs.bussiness.application.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentFileApplicationService {
    /**
     * Employee id -> {"id", "org", "empposrel"} of the stored talent files of those employees;
     * null when none is found.
     */
    public Map<Long, Map<String, Long>> queryTalentFileByEmpIds(Long org, List<Long> employeeIds) {
        DynamicObject[] files = new HRBaseServiceHelper("tdcs_talentfile").queryOriginalArray("employee,org,empposrel",
                new QFilter[]{new QFilter("employee", QCP.in, employeeIds)});
        if (files.length == 0) {
            return null;
        }
        Map<Long, Map<String, Long>> result = new HashMap<>();
        for (DynamicObject file : files) {
            Map<String, Long> info = new HashMap<>();
            for (String field : new String[]{"id", "org", "empposrel"}) {
                info.put(field, file.getLong(field));
            }
            result.put(file.getLong("employee"), info);
        }
        return result;
    }
}
