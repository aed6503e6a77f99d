// Stand-in for the Kingdee Cosmic platform: the host's form (bill, list or report) view: opens the form, fires its plug-ins' events, records what a person would see.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.DataStore;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class FormView implements IListView {

    private final FormShowParameter showParameter;
    private final DataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    // 用户所见，记录在此
    private final List<String> tips = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private Object returnedData;
    private boolean closed;

    /**
     * @param showParameter 打开参数；列表用 ListShowParameter（billFormId 为列表的单据）
     * @param dataEntity    表单数据；为 null 时，带 pkId 的 BillShowParameter 从存储取该单据，否则为一条新的空记录
     */
    public FormView(FormShowParameter showParameter, DynamicObject dataEntity) {
        this.showParameter = showParameter;
        this.model = new DataModel(dataEntity != null ? dataEntity : loadDataEntity(showParameter));
    }

    private static DynamicObject loadDataEntity(FormShowParameter parameter) {
        if (parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null) {
            Object pkId = ((BillShowParameter) parameter).getPkId();
            DynamicObject stored = DataStore.get(parameter.getFormId(), pkId);
            if (stored == null) {
                throw new IllegalArgumentException("no " + parameter.getFormId() + " with id " + pkId);
            }
            return stored;
        }
        String name = parameter.getFormId();
        if (name == null && parameter instanceof ListShowParameter) {
            name = ((ListShowParameter) parameter).getBillFormId();
        }
        return new DynamicObject(name);
    }

    // ---------- 打开者（宿主）的调用 ----------

    /**
     * 按布局加入控件
     */
    public <T extends Control> T addControl(T control) {
        controls.put(control.getKey().toLowerCase(), control);
        return control;
    }

    public <T extends AbstractFormPlugin> T addPlugin(T plugin) {
        plugin.setView(this);
        plugins.add(plugin);
        model.addDataModelChangeListener(plugin);
        return plugin;
    }

    /**
     * 列表的常用过滤列
     */
    public FilterColumn addFilterColumn(FilterColumn column) {
        filterColumns.add(column);
        return column;
    }

    /**
     * initialize、registerListener、[列表 filterContainerInit / 报表 initDefaultQueryParam]、新记录的 afterCreateNewData、afterBindData
     */
    public void open() {
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.initialize();
        }
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.registerListener(e);
        }
        if (isList()) {
            FilterContainerInitArgs args = new FilterContainerInitArgs(filterColumns);
            for (AbstractFormPlugin plugin : plugins()) {
                if (plugin instanceof AbstractListPlugin) {
                    ((AbstractListPlugin) plugin).filterContainerInit(args);
                }
            }
        }
        ReportQueryParam defaultParam = null;
        for (AbstractFormPlugin plugin : plugins()) {
            if (plugin instanceof AbstractReportFormPlugin) {
                if (defaultParam == null) {
                    defaultParam = new ReportQueryParam(new FilterInfo(model.getDataEntity()));
                }
                ((AbstractReportFormPlugin) plugin).initDefaultQueryParam(defaultParam);
            }
        }
        Object id = model.getDataEntity().getPkValue();
        if (!isList() && (id == null || id.toString().isEmpty() || "0".equals(id.toString()))) {
            for (AbstractFormPlugin plugin : plugins()) {
                plugin.afterCreateNewData(e);
            }
        }
        for (AbstractFormPlugin plugin : plugins()) {
            plugin.afterBindData(e);
        }
    }

    /**
     * 点击控件：beforeClick，未取消则 click；返回是否点击成功
     */
    public boolean click(String controlKey) {
        Control control = getControl(controlKey);
        if (control == null) {
            throw new IllegalArgumentException("the form has no control " + controlKey);
        }
        List<ClickListener> listeners = control.getClickListeners();
        BeforeClickEvent before = new BeforeClickEvent(control);
        for (ClickListener listener : listeners) {
            listener.beforeClick(before);
        }
        if (before.isCancel()) {
            return false;
        }
        EventObject evt = new EventObject(control);
        for (ClickListener listener : listeners) {
            listener.click(evt);
        }
        return true;
    }

    /**
     * 点击工具栏按钮：通知插件和按钮所在工具栏上的监听（各一次）；返回是否点击成功
     */
    public boolean clickItem(String itemKey) {
        Set<ItemClickListener> listeners = new LinkedHashSet<ItemClickListener>(plugins);
        Object source = this;
        for (Control control : controls.values()) {
            if (control instanceof Toolbar && ((Toolbar) control).getItemKeys().contains(itemKey)) {
                if (source == this) {
                    source = control;
                }
                listeners.addAll(((Toolbar) control).getItemClickListeners());
            }
        }
        BeforeItemClickEvent before = new BeforeItemClickEvent(source, itemKey);
        for (ItemClickListener listener : listeners) {
            listener.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return false;
        }
        ItemClickEvent evt = new ItemClickEvent(source, itemKey);
        for (ItemClickListener listener : listeners) {
            listener.itemClick(evt);
        }
        return true;
    }

    /**
     * 列表中选中的行
     */
    public void setSelectedRows(ListSelectedRowCollection rows) {
        this.selectedRows = rows;
    }

    /**
     * 报表查询：按模型的值建查询参数，beforeQuery，数据插件 query 与 getColumns（每次按布局新建的列），结果行填入 ReportList；返回所用参数
     */
    public ReportQueryParam query(AbstractReportListDataPlugin dataPlugin) {
        ReportList reportList = null;
        for (Control control : controls.values()) {
            if (control instanceof ReportList) {
                reportList = (ReportList) control;
                break;
            }
        }
        if (reportList == null) {
            throw new IllegalStateException("the report form has no ReportList");
        }
        ReportQueryParam param = new ReportQueryParam(new FilterInfo(model.getDataEntity()));
        for (AbstractFormPlugin plugin : plugins()) {
            if (plugin instanceof AbstractReportFormPlugin) {
                ((AbstractReportFormPlugin) plugin).beforeQuery(param);
            }
        }
        List<AbstractReportColumn> columns = reportList.newColumns();
        DataSet dataSet;
        List<AbstractReportColumn> result;
        try {
            dataSet = dataPlugin.query(param, null);
            result = dataPlugin.getColumns(columns);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
        reportList.setColumns(result);
        List<DynamicObject> rows = new ArrayList<>();
        if (dataSet != null) {
            String[] names = dataSet.getRowMeta().getFieldNames();
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                DynamicObject obj = new DynamicObject(reportList.getKey());
                for (String name : names) {
                    obj.set(name, row.get(name));
                }
                rows.add(obj);
            }
        }
        reportList.setRows(rows);
        return param;
    }

    // ---------- 测试读取用户所见 ----------

    public List<String> getTips() {
        return tips;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /**
     * 设置过的可用状态；未设置为 null
     */
    public Boolean getEnable(String key) {
        return enable.get(key.toLowerCase());
    }

    /**
     * 设置过的可见状态；未设置为 null
     */
    public Boolean getVisible(String key) {
        return visible.get(key.toLowerCase());
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key.toLowerCase());
    }

    public Object getReturnedData() {
        return returnedData;
    }

    public boolean isClosed() {
        return closed;
    }

    // ---------- IFormView / IListView ----------

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key.toLowerCase());
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    /**
     * This stub only fills in the parent form id and records the parameter. The platform opens the
     * form.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getParentFormId() == null) {
            parameter.setParentFormId(showParameter.getFormId());
        }
        shownForms.add(parameter);
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enable.put(key.toLowerCase(), value);
        }
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key.toLowerCase(), value);
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        String k = key.toLowerCase();
        if (!controlMetadata.containsKey(k)) {
            controlMetadata.put(k, new HashMap<String, Object>());
        }
        controlMetadata.get(k).putAll(metadata);
    }

    /**
     * Does nothing in this stub. On the platform it pushes the control's changed state to the
     * displayed page.
     */
    @Override
    public void updateView(String key) {
    }

    /**
     * This stub only keeps the data for reading back. The platform hands it to the parent form
     * when this form closes.
     */
    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    /**
     * This stub only sets a flag. The platform closes the page.
     */
    @Override
    public void close() {
        closed = true;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    @Override
    public String getBillFormId() {
        return isList() ? ((ListShowParameter) showParameter).getBillFormId() : showParameter.getFormId();
    }

    private boolean isList() {
        return showParameter instanceof ListShowParameter;
    }

    private List<AbstractFormPlugin> plugins() {
        return new ArrayList<>(plugins);
    }
}
