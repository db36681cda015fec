/*
 * Stand-in for the host platform's permission service: true only where a grant for the user, app,
 * entity and permission item is stored (rows of the stand-in entity GRANT_ENTITY).
 */
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionServiceHelper {
    /** Grants: user, appid, entitynumber, permitem, propkey, dataid. */
    public static final String GRANT_ENTITY = "perm_grant";

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return new HRBaseServiceHelper(GRANT_ENTITY).isExists(grantFilters(userId, appId, entityNumber, permItemId));
    }

    public static QFilter[] grantFilters(Object userId, Object appId, Object entityNumber, Object permItemId) {
        return new QFilter[]{new QFilter("user", QCP.equals, userId), new QFilter("appid", QCP.equals, appId),
                new QFilter("entitynumber", QCP.equals, entityNumber), new QFilter("permitem", QCP.equals, permItemId)};
    }
}
