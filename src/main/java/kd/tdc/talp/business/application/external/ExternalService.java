/*
 * Wraps two lookups from other HR services: the data-permission service that gives the F7 range of
 * ids the current user may pick, and the base data of sex items that are enabled.
 */
package kd.tdc.talp.business.application.external;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ExternalService {
    private static final Log LOG = LogFactory.getLog(ExternalService.class);

    public List<Long> getAuthorizedF7RangeLong(String entityNumber, String permItemId, String propKey) {
        try {
            // Calls the permission service remotely with the current user id, a fixed string
            // argument, then the entity, permission item and property given by the caller; the
            // untyped result is cast to a list of ids.
            List<Long> ids = (List<Long>) HRMServiceHelper.invokeHRMPService(
                    "hrcs", "IHRCSBizDataPermissionService", "getAuthorizedF7RangeLong",
                    new Object[]{RequestContext.get().getCurrUserId(), "3=0WAUGB+EOW", entityNumber, permItemId, propKey});
            LOG.info("###getAuthorizedF7RangeLong###ids:{}", ids);
            return ids;
        } catch (Exception exception) {
            LOG.error("ExternalService###getAuthorizedF7RangeLong", exception);
            // Any failure in the call is logged with its stack trace and rethrown as a business
            // exception with a localized message, so callers never get a partial or null list from
            // a failed call.
            throw new KDBizException(ResManager.loadKDString("查询权限失败。",
                            "ExternalService_0", "tdc-talp-business",
                            new Object[0]));
        }
    }

    /**
     * 查询可用的性别项
     * @param selectFields - 查询字段
     * @return DynamicObject[] - 性别项
     */
    public DynamicObject[] queryEnableSex(String selectFields){
        // Only rows of hbss_sex whose enable field equals "1" are returned, with just the fields
        // named in selectFields.
        HRBaseServiceHelper sexHelper = new HRBaseServiceHelper("hbss_sex");
        return sexHelper.queryOriginalArray(selectFields,
                new QFilter[]{new QFilter("enable", "=", "1")});
    }
}
