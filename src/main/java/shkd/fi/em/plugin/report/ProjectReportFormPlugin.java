/*
 * Drives the filter pane and result grid of a project report. When the form is opened with a
 * "sourceMenu" custom parameter, the plugin hides the org filter and forwards the parameter into
 * the query's custom parameters. It also tells the project and contract pickers' listeners to
 * limit their choices. Without that parameter, the org filter defaults to the current user's
 * company. Clicking a mapped hyperlink column opens either the row's contract or project in view
 * mode, or a list of documents built from the row's ids. The list opens only for super users or
 * users with view permission.
 */
package shkd.fi.em.plugin.report;

import com.alibaba.nacos.common.utils.MapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.arapcommon.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

import shkd.fi.em.listener.BeforeContractF7Listener;
import shkd.fi.em.listener.BeforeProjectF7Listener;

/**
 * @title: 项目表报
 */
public class ProjectReportFormPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The same "sourceMenu" key is what ProjectRptListPlugin.query looks for in the custom
        // parameters to limit rows to projects where the current user is a stakeholder, so the key
        // names must stay in step.
        Object sourceMenu = formShowParameter.getCustomParam("sourceMenu");
        if(sourceMenu != null) {
            Map<String, Object> customParam = queryParam.getCustomParam();
            customParam.put("sourceMenu", sourceMenu);
        }
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object sourceMenu = formShowParameter.getCustomParam("sourceMenu");
        // Opened from the menu entry, the report is scoped by project stakeholders rather than by
        // company, so the org filter is hidden instead of defaulted.
        if (sourceMenu != null) {
            Control shkd_orgs = this.getView().getControl("shkd_orgs");
            this.getView().setVisible(false,shkd_orgs.getKey());
        } else {
            //默认查询当前用户所属公司
            long currentUserId = UserServiceHelper.getCurrentUserId();
            // The map goes from user id to company id; the single company is written as a
            // one-element array because shkd_orgs holds several orgs.
            Map<Long, Long> companyByUserId = UserServiceHelper.getCompanyByUserIds(Arrays.asList(currentUserId));
            if (MapUtil.isNotEmpty(companyByUserId)) {
                long userMainOrgId = companyByUserId.get(currentUserId);
                this.getModel().setValue("shkd_orgs", new Long[]{userMainOrgId});
            }
        }
        Object startdate = this.getModel().getValue("startdate");
        // Dates are filled only when the model has no start date, so a value already present is
        // kept; both bounds come from today's month as computed by DateUtils.
        if (startdate == null) {
            Date date = new Date();
            this.getModel().setValue("startdate", DateUtils.getMinMonthDate(date));
            this.getModel().setValue("stopdate", DateUtils.getMaxMonthDate(date));
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object sourceMenu = formShowParameter.getCustomParam("sourceMenu");
        final String entityName = this.getModel().getDataEntityType().getName();
        final long currentUserId = UserServiceHelper.getCurrentUserId();
        boolean isPermission = false;
        // The flag is true only for the menu entry and is passed unchanged to both picker
        // listeners.
        if (sourceMenu != null) {
            //仅仅看自己的
            isPermission = true;
        }
        // Each picker gets its own listener carrying the view, the report entity name, the user id
        // and the flag, so picker filtering happens there rather than in beforeF7Select below.
        BasedataEdit shkdProjects = this.getControl("shkd_projects");
        shkdProjects.addBeforeF7SelectListener(new BeforeProjectF7Listener(this.getView(), entityName, currentUserId, isPermission));
        BasedataEdit shkdContracts = this.getControl("shkd_contracts");
        shkdContracts.addBeforeF7SelectListener(new BeforeContractF7Listener(this.getView(), entityName, currentUserId, isPermission));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Registering on the grid control "reportlistap" is what routes link clicks to
        // hyperLinkClick.
        ReportList billList = this.getControl("reportlistap");
        billList.addHyperClickListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        // Checking shkd_hidecontract enables the contract filter. Unchecking it first clears any
        // chosen contracts, so a stale selection cannot keep filtering, and then disables the
        // picker.
        if("shkd_hidecontract".equals(fieldKey)) {
            Boolean shkd_hideContract = (Boolean)this.getModel().getValue("shkd_hidecontract");
            Control control = this.getView().getControl("shkd_contracts");
            if(shkd_hideContract){
                this.getView().setEnable(true, control.getKey());
            } else {
                this.getModel().setValue("shkd_contracts", null);
                this.getView().setEnable(false, control.getKey());
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
        super.setSortAndFilter(allColumns);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        super.registerListener(hyperLinkClickEvent);

        // The map goes from hyperlink field name to the entity to open; fields not in it are
        // ignored.
        Map<String, String> fieldMap = CustomRepFormCommonHelper.initializationFieldMap();

        String fieldName = hyperLinkClickEvent.getFieldName();
        if(!fieldMap.containsKey(fieldName)) {
            //只处理指定超链接字段的打开表单
            return;
        }
        String entityName = fieldMap.get(fieldName);
        ReportList reportList = (ReportList) hyperLinkClickEvent.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(hyperLinkClickEvent.getRowIndex());
        long conId = rowData.getLong("shkd_conid");
        long projectId = rowData.getLong("shkd_projectid");
        // A row that carries a contract number is a contract-level row, so the opened list is told
        // to work per contract.
        boolean hideContract = false;
        if(StringUtils.isNotEmpty(rowData.getString("shkd_contractnum")))
            hideContract = true;
        // Rows with both ids at 0 have nothing to open, such as the project-group subtotal rows
        // ProjectRptListPlugin adds with 0 placeholders.
        if(conId == 0 && projectId == 0) {
            //没有合同也没有项目啥也不管
            return;
        }
        if("shkd_contractinfo".equals(entityName)) {
            //如果要打开合同信息表单
            final BillShowParameter parameter = new BillShowParameter();
            parameter.setFormId(entityName);
            parameter.setPkId(conId);
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setHasRight(true);

            this.getView().showForm(parameter);
            return;
        } else if("bd_project".equals(entityName)) {
            //如果要打开项目信息表单
            BaseShowParameter parameter = new BaseShowParameter();
            parameter.setFormId(entityName);
            parameter.setPkId(projectId);
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

            this.getView().showForm(parameter);
            return;
        }

        // Every other mapped entity opens as a list of documents filtered by the row's contract,
        // project and flags in paramMap.
        long currentUserId = UserServiceHelper.getCurrentUserId();
        boolean superUser = PermissionServiceHelper.isSuperUser(currentUserId);
        //打开序时簿
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("conId", conId);
        paramMap.put("projectId", projectId);
        paramMap.put("entityName", entityName);
        paramMap.put("fieldName", fieldName);
        paramMap.put("currentUserId", currentUserId);
        paramMap.put("hideContract", hideContract);
        // Collects the ids of projects where the current user is a stakeholder, the same query the
        // data plugin uses for the menu entry, so the list can apply the same scope.
        DynamicObjectCollection query = QueryServiceHelper.query("bd_project", "id", new QFilter[]{new QFilter("shkd_project_stakeholders.fbasedataid.id", "=", currentUserId)});
        List<Object> proId = new ArrayList<>();
        for(DynamicObject d : query) {
            proId.add(d.getLong("id"));
        }
        paramMap.put("shkd_project_stakeholders", proId);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        ListShowParameter listShowParameter = CustomRepFormCommonHelper.buildListShowParameter(formShowParameter, paramMap, false);
        // Super users skip the check. Others need view permission on the entity under the app id
        // mapped for it, or they get a message instead of the list.
        if(superUser){
            this.getView().showForm(listShowParameter);
        } else {
            Map<String, String> appIdMap = CustomRepFormCommonHelper.initializationBillAppId();
            boolean permission = PermissionServiceHelper.hasViewPermission(currentUserId, appIdMap.get(entityName), entityName);
            if(permission) {
                this.getView().showForm(listShowParameter);
            } else {
                this.getView().showMessage("暂无查看权限，请联系管理员！");
            }
        }
    }
}
