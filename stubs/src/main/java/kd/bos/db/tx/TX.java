/*
 * Stand-in for the host platform's transactions: a handle over the stand-in store.
 */
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
