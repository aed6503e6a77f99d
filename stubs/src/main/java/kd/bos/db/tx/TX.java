// Stand-in for the Kingdee Cosmic platform: opens transactions (the in-memory store has none; the handle only records a rollback).
package kd.bos.db.tx;

public class TX {

    private static TXHandle last;

    public static TXHandle requiresNew() {
        last = new TXHandle();
        return last;
    }

    /**
     * 测试一方：最近一次 requiresNew 给出的事务
     */
    public static TXHandle lastHandle() {
        return last;
    }
}
