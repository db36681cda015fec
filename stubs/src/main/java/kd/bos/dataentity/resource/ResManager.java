/*
 * Stand-in for the host platform's resource manager: gives the description itself with its
 * arguments filled in ("{0}" as MessageFormat does, "%s" as String.format does).
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {
    public static String loadKDString(String description, String resourceId, String system, Object... args) {
        if (args.length == 0) {
            return description;
        }
        return description.contains("%s") ? String.format(description, args) : MessageFormat.format(description, args);
    }
}
