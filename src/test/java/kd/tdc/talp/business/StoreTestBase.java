package kd.tdc.talp.business;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Each test runs on the shared stand-in store, put back as it was afterwards, as user USER. */
public abstract class StoreTestBase {
    protected static final long USER = 7L;
    private TXHandle handle;

    @BeforeEach
    void takeStore() {
        handle = TX.required();
        RequestContext.get().setCurrUserId(USER);
    }

    @AfterEach
    void putStoreBack() {
        handle.markRollback();
        handle.close();
    }

    /** Saves a row of entity from name/value pairs and gives its id. */
    protected static long save(String entity, Object... pairs) {
        DynamicObject row = new DynamicObject(0L);
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        new HRBaseServiceHelper(entity).save(new DynamicObject[]{row});
        return row.getLong("id");
    }

    /** The pairs followed by more pairs; a later pair overrides an earlier one of the same name. */
    protected static Object[] with(Object[] pairs, Object... more) {
        Object[] all = Arrays.copyOf(pairs, pairs.length + more.length);
        System.arraycopy(more, 0, all, pairs.length, more.length);
        return all;
    }

    protected static DynamicObject load(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(new Object[]{id})[0];
    }

    protected static DynamicObject[] all(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(filters);
    }

    /** Entry rows, one per recommend id. */
    protected static DynamicObjectCollection entries(long... recommendIds) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (long recommendId : recommendIds) {
            DynamicObject row = new DynamicObject();
            row.set("recommendid", recommendId);
            rows.add(row);
        }
        return rows;
    }

    protected static Date day(int fromToday) {
        return Date.from(LocalDate.now().plusDays(fromToday).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
