/*
 * Stand-in for the shared talent module's employee client, on the stand-in entity tdcs_employee
 * (id = employee id, onjob).
 */
package kd.tdc.tdcs.bussiness.infrastructure.client.employee.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IEmployeeService {
    /** Employee id -> whether the stored employee is on the job. */
    Map<Long, Boolean> checkEmployeeStatusByEmpIds(List<Long> employeeIds);

    static IEmployeeService getInstance() {
        return employeeIds -> Arrays.stream(new HRBaseServiceHelper("tdcs_employee")
                        .query("onjob", new QFilter[]{new QFilter("id", QCP.in, employeeIds)}))
                .collect(Collectors.toMap(employee -> employee.getLong("id"), employee -> employee.getBoolean("onjob")));
    }
}
