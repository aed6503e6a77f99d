// Stand-in for the Kingdee Cosmic platform: the rows a report list shows.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

public interface IReportListModel {

    DynamicObject getRowData(int rowIndex);

    int getRowCount();
}
