/*
 * Checks that FormBasicService clears only the named fields. clearFiledValue nulls them on the
 * header, and clearEntryFiledValue nulls them in the one given entry row.
 */
package kd.tdc.talp.business.application.service;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.PlainDataModel;

import static org.junit.jupiter.api.Assertions.*;

class FormBasicServiceTest {

    @Test
    void clearsOnlyTheNamedFieldsAndRow() {
        // Each of org, pool and reason is set to 1 on the header and on rows 0 and 1, so any field
        // or row that was not named must still read 1.
        PlainDataModel model = new PlainDataModel();
        for (String field : new String[]{"org", "pool", "reason"}) {
            model.setValue(field, 1L);
            model.setValue(field, 1L, 0);
            model.setValue(field, 1L, 1);
        }
        FormBasicService service = new FormBasicService();

        service.clearFiledValue(model, "org", "pool");
        service.clearEntryFiledValue(model, 1, "org", "reason");

        assertNull(model.getValue("org"));
        assertNull(model.getValue("pool"));
        assertEquals(1L, model.getValue("reason"));
        assertNull(model.getValue("org", 1));
        assertNull(model.getValue("reason", 1));
        assertEquals(1L, model.getValue("pool", 1));
        assertEquals(1L, model.getValue("org", 0));
    }
}
