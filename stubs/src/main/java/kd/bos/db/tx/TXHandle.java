// Stand-in for the Kingdee Cosmic platform: a transaction handle; markRollback undoes nothing in the in-memory store.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
