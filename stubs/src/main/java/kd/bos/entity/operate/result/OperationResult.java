/*
 * Stand-in for the host platform's operation result: which selected rows passed validation and
 * which failed.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<Object> failPkIds = new ArrayList<>();

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<Object> getFailPkIds() {
        return failPkIds;
    }
}
