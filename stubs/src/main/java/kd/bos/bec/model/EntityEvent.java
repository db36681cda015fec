/*
 * Stand-in for the host platform's entity event: a business event carrying the ids of the
 * changed rows as business keys.
 */
package kd.bos.bec.model;

import java.util.List;

public class EntityEvent extends KDBizEvent {
    private final List<String> businesskeys;

    public EntityEvent(long eventId, String eventNumber, String source, List<String> businesskeys) {
        super(eventId, eventNumber, source);
        this.businesskeys = businesskeys;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}
