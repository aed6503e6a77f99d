// Stand-in for the Kingdee Cosmic platform: a DataSet being grouped, with the fields to sum.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class GroupbyDataSet {

    private final H2DataSet source;
    private final String[] groupFields;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(H2DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields == null ? new String[0] : groupFields;
    }

    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    /** SELECT the group fields, SUM(f) AS f ... GROUP BY the group fields. */
    public DataSet finish() {
        return source.groupSum(groupFields, sums);
    }
}
