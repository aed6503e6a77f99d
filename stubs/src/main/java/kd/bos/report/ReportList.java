// Stand-in for the Kingdee Cosmic platform: the list of a report form: its columns, its rows and hyperlink clicks.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {

    private final List<String> layoutColumns = new ArrayList<>();
    private final List<AbstractReportColumn> columns = new ArrayList<>();
    private final List<DynamicObject> rows = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();

    public ReportList(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public IReportListModel getReportModel() {
        return new IReportListModel() {
            @Override
            public DynamicObject getRowData(int rowIndex) {
                return rows.get(rowIndex);
            }

            @Override
            public int getRowCount() {
                return rows.size();
            }
        };
    }

    /**
     * 宿主用：按布局加入一列
     */
    public void addColumn(String fieldKey) {
        layoutColumns.add(fieldKey);
    }

    /**
     * 宿主用：每次查询按布局新建的列，交给数据插件
     */
    public List<AbstractReportColumn> newColumns() {
        List<AbstractReportColumn> fresh = new ArrayList<>();
        for (String fieldKey : layoutColumns) {
            fresh.add(new ReportColumn(fieldKey));
        }
        return fresh;
    }

    /**
     * 宿主用：上次查询显示的列（数据插件 getColumns 所返回）
     */
    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<AbstractReportColumn> shown) {
        columns.clear();
        columns.addAll(shown);
    }

    /**
     * 宿主用：查询结果的行
     */
    public void setRows(List<DynamicObject> data) {
        rows.clear();
        rows.addAll(data);
    }

    /**
     * 宿主用：用户点击某行某字段的超链接
     */
    public void clickHyperLink(String fieldName, int rowIndex) {
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, rowIndex);
        for (HyperLinkClickListener listener : new ArrayList<>(hyperLinkListeners)) {
            listener.hyperLinkClick(evt);
        }
    }
}
