// Stand-in for the Kingdee Cosmic platform: a DataSet, a lazily run query whose rows are read one by one.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row> {

    DataSet distinct();

    GroupbyDataSet groupBy(String[] fields);

    DataSet select(String... exprs);

    DataSet where(String expr);

    DataSet filter(String expr);

    /** Adds (or, when a field of that name exists, replaces) a field computed by expr. */
    DataSet addField(String expr, String alias);

    /** Adds null fields; blank names are skipped. */
    DataSet addNullField(String... names);

    /** UNION ALL, column by position; the names come from this set. */
    DataSet union(DataSet other);

    DataSet orderBy(String[] exprs);

    RowMeta getRowMeta();

    /** Lets go of the rows read and of the table that holds them, if any. */
    void close();
}
