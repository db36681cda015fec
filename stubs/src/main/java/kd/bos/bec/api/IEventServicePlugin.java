/*
 * Stand-in for the host platform's business event plug-in interface.
 */
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {
    default Object handleEvent(KDBizEvent evt) {
        return null;
    }
}
