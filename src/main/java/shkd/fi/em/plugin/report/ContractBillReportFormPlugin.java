/*
 * Drives the contract-linked documents report form: it sets default filters, passes a "sourceMenu"
 * custom parameter from the opening form into each query, adds a contract F7 listener and turns
 * hyperlink clicks on report rows into opened forms. A non-null "sourceMenu" changes three paths:
 * the organization filter is hidden instead of preset, the F7 listener gets its permission flag
 * set, and the query carries the marker so the list plugin narrows contracts. A click maps the
 * clicked column to an entity through CustomRepFormCommonHelper. It then opens either the contract
 * in view mode or a filtered bill list guarded by a view-permission check.
 */
package shkd.fi.em.plugin.report;

import com.alibaba.nacos.common.utils.MapUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;

import shkd.fi.em.listener.BeforeContractF7Listener;

/**
 * 合同关联单据报表插件
 *
 */
public class ContractBillReportFormPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // sourceMenu is copied into the query's custom parameters because
        // ContractBillRptListPlugin checks for this key to restrict contracts by workflow role;
        // without it that entry would get the unrestricted result set.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object sourceMenu = formShowParameter.getCustomParam("sourceMenu");
        if (sourceMenu != null) {
            // 增加自定义参数
            Map<String, Object> queryCustomParam = queryParam.getCustomParam();
            queryCustomParam.put("sourceMenu", sourceMenu);
        }
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object sourceMenu = formShowParameter.getCustomParam("sourceMenu");
        // When opened with sourceMenu, the organization filter is hidden and left unset. Otherwise
        // it is preset to the current user's company, read from the map that getCompanyByUserIds
        // returns, keyed by the user id.
        if (sourceMenu != null) {
            Control control = this.getView().getControl("shkd_orgs");
            this.getView().setVisible(false, new String[]{control.getKey()});
        } else {
            long currentUserId = UserServiceHelper.getCurrentUserId();
            Map<Long, Long> companyByUserIds = UserServiceHelper.getCompanyByUserIds(Arrays.asList(currentUserId));
            if (MapUtil.isNotEmpty(companyByUserIds)) {
                long userMainOrgId = companyByUserIds.get(currentUserId);
                this.getModel().setValue("shkd_orgs", new Long[]{userMainOrgId});
            }
        }
        // The period is defaulted only when no start date is set, so a date the user already has
        // is kept. For example, opened on the 15th of a month, startdate gets the result of
        // getMinMonthDate and stopdate that of getMaxMonthDate for the current date.
        if (EmptyUtils.isEmpty(this.getModel().getValue("startdate"))) {
            Date newDate = new Date();
            this.getModel().setValue("startdate", DateUtils.getMinMonthDate(newDate));
            this.getModel().setValue("stopdate", DateUtils.getMaxMonthDate(newDate));
        }
    }

    @Override
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
        super.setSortAndFilter(allColumns);
    }

    @Override
    public void initialize() {
        super.initialize();

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object sourceMenu = formShowParameter.getCustomParam("sourceMenu");

        String entityName = this.getModel().getDataEntityType().getName();
        long currentUserId = UserServiceHelper.getCurrentUserId();
        // isPermission is true exactly when sourceMenu was passed. It is handed with the entity
        // name and current user id to BeforeContractF7Listener, which handles selection on the
        // shkd_contracts field.
        boolean isPermission = false;
        if (sourceMenu != null) {
            isPermission = true;
        }

        // 合同F7过滤
        BasedataEdit contractsEdit = this.getControl("shkd_contracts");
        contractsEdit.addBeforeF7SelectListener(new BeforeContractF7Listener(this.getView(), entityName, currentUserId, isPermission));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Registers this form as the hyperlink handler of the reportlistap grid so that
        // hyperLinkClick receives clicks on linked cells.
        ReportList billList = this.getControl("reportlistap");
        billList.addHyperClickListener(this);
    }

    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        super.registerListener(hyperLinkClickEvent);

        // Only columns present in the field map react to a click; any other column returns at
        // once. The map gives the entity to open, e.g. shkd_paidamount maps to shkd_paybillrepbj.
        Map<String, String> fieldMap = CustomRepFormCommonHelper.initializationFieldMap();

        String fieldName = hyperLinkClickEvent.getFieldName();
        if (!fieldMap.containsKey(fieldName)) {
            return;
        }

        //获取到分摊后的单据或者合同
        String entityName = fieldMap.get(fieldName);

        // 获取行数据
        ReportList reportList = (ReportList) hyperLinkClickEvent.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        // The clicked row index selects the row's DynamicObject from the report model. Its
        // shkd_conid column is used both as the contract's primary key and as a list filter value.
        DynamicObject rowData = reportModel.getRowData(hyperLinkClickEvent.getRowIndex());

        // 获取行数据中的合同id
        long shkdConid = rowData.getLong("shkd_conid");

        // 查看合同页面
        if ("shkd_contractinfo".equals(entityName)) {
            // The contract-number column opens the contract bill itself in view mode in a new main
            // tab, with hasRight set to true on the parameter.
            BillShowParameter parameter = new BillShowParameter();
            parameter.setFormId(entityName);
            // 合同ID
            parameter.setPkId(shkdConid);
            // 设置查看状态
            parameter.setStatus(OperationStatus.VIEW);
            // 设置打开新业务页签
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setHasRight(true);
            this.getView().showForm(parameter);
        } else {
            // Other columns open a list of the mapped bill type filtered to this contract, since
            // isContractRep is passed as true. Super users see it directly; others need view
            // permission on the entity under the app id from initializationBillAppId, or they get
            // a message instead.
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // 当前用户ID
            long currentUserId = UserServiceHelper.getCurrentUserId();
            // 是否超级用户
            boolean superUser = PermissionServiceHelper.isSuperUser(currentUserId);
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("conId", shkdConid);
            paramMap.put("entityName", entityName);
            paramMap.put("fieldName", fieldName);
            paramMap.put("currentUserId", currentUserId);

            // 合同关联单据列表
            ListShowParameter listShowParameter = CustomRepFormCommonHelper.buildListShowParameter(formShowParameter, paramMap, true);
            if (superUser) {
                this.getView().showForm(listShowParameter);
            } else {
                Map<String, String> appIdMap = CustomRepFormCommonHelper.initializationBillAppId();
                // For shkd_projectcode the mapped entity bd_project has no entry in appIdMap, so
                // the app id passed here is null.
                boolean permission = PermissionServiceHelper.hasViewPermission(currentUserId, appIdMap.get(entityName), entityName);
                if (permission) {
                    // 单据
                    this.getView().showForm(listShowParameter);
                } else {
                    this.getView().showMessage("暂无查看权限，请联系管理员！");
                }
            }
        }
    }

    /**
     * Left empty; contract F7 filtering is done by the listener added in initialize.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    }

}
