/*
 * Checks ExternalService against saved rows. Permission grant rows are saved for the current user
 * and for one other user, then read back as an authorized id range for one property key. Sex items
 * are saved enabled and disabled, and the query is expected to give only the enabled ones with
 * just the requested fields. Each test's rows are rolled back by StoreTestBase.
 */
package kd.tdc.talp.business.application.external;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.tdc.talp.business.StoreTestBase;

import static org.junit.jupiter.api.Assertions.*;

class ExternalServiceTest extends StoreTestBase {
    private final ExternalService service = new ExternalService();

    /**
     * Saves one grant for the given user, property key and data id, with the app, entity and
     * permission item fixed to the values the queries below ask for.
     */
    private static void grant(long user, String propKey, long dataId) {
        save("perm_grant", "user", user, "appid", "3=0WAUGB+EOW", "entitynumber", "talp_talentpool",
                "permitem", "47156aff000000ac", "propkey", propKey, "dataid", dataId);
    }

    @Test
    void authorizedRangeGivesTheGrantedIds() {
        grant(USER, "org", 31L);
        grant(USER, "org", 32L);
        grant(USER, "pool", 33L);
        grant(USER + 1, "org", 34L);

        // Only 31 and 32 come back: 33 is granted under the key pool and 34 belongs to another
        // user. A null entity number makes the call throw KDBizException with a fixed message.
        assertEquals(Arrays.asList(31L, 32L), service.getAuthorizedF7RangeLong("talp_talentpool", "47156aff000000ac", "org"));
        KDBizException thrown = assertThrows(KDBizException.class,
                () -> service.getAuthorizedF7RangeLong(null, "47156aff000000ac", "org"));
        assertEquals("查询权限失败。", thrown.getMessage());
    }

    @Test
    void enabledSexItemsOnly() {
        long male = save("hbss_sex", "name", "男", "number", "1", "enable", "1");
        save("hbss_sex", "name", "女", "number", "2", "enable", "0");

        DynamicObject[] items = service.queryEnableSex("id,name");

        assertEquals(1, items.length);
        assertEquals(male, items[0].getLong("id"));
        assertEquals("男", items[0].getString("name"));
        // The field number was saved but not requested, so the loaded item has no value for it.
        assertNull(items[0].get("number"));
    }
}
