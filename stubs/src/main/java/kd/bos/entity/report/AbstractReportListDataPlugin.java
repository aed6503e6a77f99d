// Stand-in for the Kingdee Cosmic platform: the base of report list data plug-ins, which give the report's DataSet.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {

    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;

    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }

    /**
     * 不分批查询
     */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        return null;
    }
}
