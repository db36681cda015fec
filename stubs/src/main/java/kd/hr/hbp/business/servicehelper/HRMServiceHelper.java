/*
 * Stand-in for the HR platform's micro-service caller. It answers only the data permission
 * service's getAuthorizedF7RangeLong, with the dataids of the stored grants matching the user,
 * app, entity, permission item and property; any other call, or one with a missing argument,
 * throws.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class HRMServiceHelper {
    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        if (!"hrcs".equals(app) || !"IHRCSBizDataPermissionService".equals(service)
                || !"getAuthorizedF7RangeLong".equals(method) || args.length != 5 || Arrays.asList(args).contains(null)) {
            throw new UnsupportedOperationException(app + "/" + service + "/" + method);
        }
        QFilter[] filters = Stream.concat(
                Arrays.stream(PermissionServiceHelper.grantFilters(args[0], args[1], args[2], args[3])),
                Stream.of(new QFilter("propkey", QCP.equals, args[4]))).toArray(QFilter[]::new);
        List<Long> ids = Arrays.stream(new HRBaseServiceHelper(PermissionServiceHelper.GRANT_ENTITY).query("dataid", filters))
                .map(grant -> grant.getLong("dataid")).collect(Collectors.toList());
        return ids;
    }
}
