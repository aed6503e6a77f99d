// Stand-in for the Kingdee Cosmic platform: opens transactions (the in-memory store has none).
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
