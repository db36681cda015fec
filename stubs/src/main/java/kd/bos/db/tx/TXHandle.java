/*
 * Stand-in for the host platform's transaction handle: markRollback() then close() puts the
 * stand-in store back as it was when the handle was taken; close() alone keeps the changes.
 */
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TXHandle {
    private final Map<String, Map<Long, DynamicObject>> snapshot = HRBaseServiceHelper.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        if (rollback) {
            HRBaseServiceHelper.restore(snapshot);
        }
    }
}
