/*
 * Holds the static lookup tables and list-launch logic shared by the report form. One map ties
 * clickable report columns to target entities, and another ties bill entities to app ids for
 * permission checks. buildListShowParameter turns a clicked cell into a ListShowParameter carrying
 * QFilters. Callers take the entity from the first map, put it into paramMap with conId, fieldName
 * and related keys, and pass that map here. Each call builds new HashMaps, so callers may change
 * the returned maps.
 */
package shkd.fi.em.plugin.report;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * 合同关联单据表单公共方法
 *
 */
public class CustomRepFormCommonHelper {

	/**
	 * 字段名称以及实体名字的关系
	 */
	public static Map<String,String> initializationFieldMap() {
		// Keys are report column names and values are the entities to open. Several columns share
		// one entity and are told apart later by fieldName, e.g. shkd_advamount,
		// shkd_unverifiadvamount and shkd_receivedamount all map to shkd_recbillrepbj.
		Map<String,String> fieldMap=new HashMap<>();
		fieldMap.put("shkd_contractnum","shkd_contractinfo");
		fieldMap.put("shkd_projectcode","bd_project");

		fieldMap.put("shkd_saleamount","shkd_salorderrepbj");
		fieldMap.put("shkd_purinamount","shkd_purinbillrepbj");
		fieldMap.put("shkd_saleoutamount","shkd_saloutbillrepbj");
		fieldMap.put("shkd_advamount","shkd_recbillrepbj");
		fieldMap.put("shkd_unverifiadvamount","shkd_recbillrepbj");
		fieldMap.put("shkd_receivedamount","shkd_recbillrepbj");
		fieldMap.put("shkd_purbillamount","shkd_purorderbillrepbj");
		fieldMap.put("shkd_advpayamount","shkd_paybillrepbj");
		fieldMap.put("shkd_unverifipayamount","shkd_paybillrepbj");
		fieldMap.put("shkd_paidamount","shkd_paybillrepbj");
		fieldMap.put("shkd_recamount","shkd_finarbillrepbj");
		fieldMap.put("shkd_receivabletotal","shkd_finarbillrepbj");
		fieldMap.put("shkd_payableamount","shkd_finapbillrepbj");
		return fieldMap;
	}

	public static Map<String,String> initializationBillAppId() {
		// Gives the app number of each bill entity for the view-permission check. Only the eight
		// bill entities appear, not shkd_contractinfo or bd_project.
		Map<String, String> appIdMap = new HashMap<>();
		appIdMap.put("shkd_salorderrepbj","sm");
		appIdMap.put("shkd_purinbillrepbj","im");
		appIdMap.put("shkd_saloutbillrepbj","im");
		appIdMap.put("shkd_recbillrepbj","sm");
		appIdMap.put("shkd_purorderbillrepbj","pm");
		appIdMap.put("shkd_paybillrepbj","cas");
		appIdMap.put("shkd_finarbillrepbj","ar");
		appIdMap.put("shkd_finapbillrepbj","ap");
		return appIdMap;
	}

	/**
	 * 构建list显示参数
	 */
	public static ListShowParameter buildListShowParameter(FormShowParameter formShowParameter, Map<String, Object> paramMap, boolean isContractRep) {
		// entityName must be non-null, because a switch on a null String throws
		// NullPointerException.
		String entityName = (String) paramMap.get("entityName");

		ListShowParameter listShowParameter = new ListShowParameter();
		listShowParameter.setBillFormId(entityName);
		// The list opens in the same target container as the calling form, but as a new main tab.
		listShowParameter.getOpenStyle().setTargetKey(formShowParameter.getOpenStyle().getTargetKey());
		// 设置打开新业务页签
		listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

		// 设置过滤条件
		ListFilterParameter filterParameter = new ListFilterParameter();
		listShowParameter.setListFilterParameter(filterParameter);

		// sourceMenu from the calling form only matters on the non-contract path, and only when
		// paramMap also holds shkd_project_stakeholders.
		Object sourceMenu = formShowParameter.getCustomParam("sourceMenu");

		//收货单，出货单，采购订单，销售订单
		switch (entityName) {
			// These four entities share one branch filtering on billentry paths with billstatus C.
			// The other bill types use entry or detailentry paths, and the payment and receipt
			// bills use status D.
			case "shkd_purinbillrepbj":
			case "shkd_saloutbillrepbj":
			case "shkd_purorderbillrepbj":
			case "shkd_salorderrepbj":
				// 设置审核通过过滤
				filterParameter.getQFilters().add(new QFilter("billstatus", QCP.equals, "C"));
				// 判断是否合同页面的合同列表入口
				if (isContractRep) {
					// In contract mode only the status and contract filters apply. For example,
					// conId 1001 lists bills with status C that have a billentry row on contract
					// 1001.
					filterParameter.getQFilters().add(new QFilter("billentry.shkd_contractinfo.id", QCP.equals, paramMap.get("conId")));
				} else {
					// On the non-contract path paramMap must also hold projectId and a Boolean
					// hideContract, because the unboxing cast below throws if hideContract is
					// missing.
					if (sourceMenu != null &&paramMap.containsKey("shkd_project_stakeholders")){
						//按合同中在我该合同角色的项目限制
						filterParameter.getQFilters().add(new QFilter("billentry.project.id", QCP.in, paramMap.get("shkd_project_stakeholders")));
					}
					// 如果是非合同页面，需要过滤出项目 ID 字段相同的
					filterParameter.getQFilters().add(new QFilter("billentry.project.id", QCP.equals, paramMap.get("projectId")));
					if ((boolean) paramMap.get("hideContract")) {
						// 如果勾选了不合并明细合同，则需要将此合同过滤
						filterParameter.getQFilters().add(new QFilter("billentry.shkd_contractinfo.id", QCP.equals, paramMap.get("conId")));
					}
				}
				break;
			case "shkd_paybillrepbj":
				// 设置提交过滤
				filterParameter.getQFilters().add(new QFilter("billstatus", QCP.equals, "D"));
				// 预付款金额、未核销预付款或已付金额一单双列，取的时候，同等性质的，比如"预付款金额"只取类型为预付款
				//付款类型预付款
				if ("shkd_advpayamount".equals(paramMap.get("fieldName"))
						|| "shkd_unverifipayamount".equals(
						paramMap.get("fieldName"))) {
					// Only the advance and unverified advance columns restrict payment types to
					// biztype 202. shkd_paidamount gets no type filter, so it lists every status D
					// payment bill of the contract.
					filterParameter.getQFilters().add(new QFilter("paymenttype.biztype", QCP.equals, "202"));
				}
				// 判断是否合同页面的合同列表入口
				if (isContractRep) {
					// 添加合同 ID 过滤
					filterParameter.getQFilters().add(new QFilter("entry.shkd_contractinfo.id", QCP.equals, paramMap.get("conId")));
				} else {
					if (sourceMenu != null &&paramMap.containsKey("shkd_project_stakeholders")){
						//按合同中在我该合同角色的项目限制
						filterParameter.getQFilters().add(new QFilter("entry.project.id", QCP.in, paramMap.get("shkd_project_stakeholders")));
					}
					// 如果是非合同页面，需要过滤出项目 ID 字段相同的
					filterParameter.getQFilters().add(new QFilter("entry.project.id", QCP.equals, paramMap.get("projectId")));
					if ((boolean) paramMap.get("hideContract")) {
						// 如果勾选了不合并明细合同，则需要将此合同过滤
						filterParameter.getQFilters().add(new QFilter("entry.shkd_contractinfo.id", QCP.equals, paramMap.get("conId")));
					}
				}
				break;
			// Mirrors the payment branch on entry paths, using receivingtype biztype 101 for the
			// advance and unverified advance columns, while shkd_receivedamount is left without a
			// type filter.
			case "shkd_recbillrepbj":
				// 预收款金额、未核销预收款或已收金额一单双列，取的时候，同等性质的，比如"预收款金额"只取类型为预收款
				if ("shkd_advamount".equals(paramMap.get("fieldName"))
						|| "shkd_unverifiadvamount".equals(
						paramMap.get("fieldName"))) {
					// 收款类型预收款
					filterParameter.getQFilters().add(new QFilter("receivingtype.biztype", QCP.equals, "101"));
				}
				// 设置提交过滤
				filterParameter.getQFilters().add(new QFilter("billstatus", QCP.equals, "D"));
				// 判断是否合同页面的合同列表入口
				if (isContractRep) {
					// 添加合同 ID 过滤
					filterParameter.getQFilters().add(new QFilter("entry.shkd_contractinfo.id", QCP.equals, paramMap.get("conId")));
				} else {
					if (sourceMenu != null &&paramMap.containsKey("shkd_project_stakeholders")){
						//按合同中在我该合同角色的项目限制
						filterParameter.getQFilters().add(new QFilter("entry.project.id", QCP.in, paramMap.get("shkd_project_stakeholders")));
					}
					// 如果是非合同页面，需要过滤出项目 ID 字段相同的
					filterParameter.getQFilters().add(new QFilter("entry.project.id", QCP.equals, paramMap.get("projectId")));
					if ((boolean) paramMap.get("hideContract")) {
						// 如果勾选了不合并明细合同，则需要将此合同过滤
						filterParameter.getQFilters().add(new QFilter("entry.shkd_contractinfo.id", QCP.equals, paramMap.get("conId")));
					}
				}
				break;
			case "shkd_finarbillrepbj":
				// 设置审核通过过滤
				filterParameter.getQFilters().add(new QFilter("billstatus", QCP.equals, "C"));
				// 判断是否合同页面的合同列表入口
				if (isContractRep) {
					// 添加合同 ID 过滤
					filterParameter.getQFilters().add(new QFilter("entry.shkd_contractinfo.id", QCP.equals, paramMap.get("conId")));
				} else {
					if (sourceMenu != null &&paramMap.containsKey("shkd_project_stakeholders")){
						//按合同中在我该合同角色的项目限制
						filterParameter.getQFilters().add(new QFilter("entry.project.id", QCP.in, paramMap.get("shkd_project_stakeholders")));
					}
					// 如果是非合同页面，需要过滤出项目 ID 字段相同的
					filterParameter.getQFilters().add(new QFilter("entry.project.id", QCP.equals, paramMap.get("projectId")));
					if ((boolean) paramMap.get("hideContract")) {
						// 如果勾选了不合并明细合同，则需要将此合同过滤
						filterParameter.getQFilters().add(new QFilter("entry.shkd_contractinfo.id", QCP.equals, paramMap.get("conId")));
					}
				}
				break;
			// Payable bills keep their contract and project on detailentry rather than entry, so
			// these filter paths differ from the receivable branch.
			case "shkd_finapbillrepbj":
				// 设置审核通过过滤
				filterParameter.getQFilters().add(new QFilter("billstatus", QCP.equals, "C"));
				// 判断是否合同页面的合同列表入口
				if (isContractRep) {
					// 添加合同 ID 过滤
					filterParameter.getQFilters().add(new QFilter("detailentry.shkd_contractinfo.id", QCP.equals, paramMap.get("conId")));
				} else {
					if (sourceMenu != null &&paramMap.containsKey("shkd_project_stakeholders")){
						//按合同中在我该合同角色的项目限制
						filterParameter.getQFilters().add(new QFilter("detailentry.project.id", QCP.in, paramMap.get("shkd_project_stakeholders")));
					}
					// 如果是非合同页面，需要过滤出项目 ID 字段相同的
					filterParameter.getQFilters().add(new QFilter("detailentry.project.id", QCP.equals, paramMap.get("projectId")));
					if ((boolean) paramMap.get("hideContract")) {
						// 如果勾选了不合并明细合同，则需要将此合同过滤
						filterParameter.getQFilters().add(new QFilter("detailentry.shkd_contractinfo.id", QCP.equals, paramMap.get("conId")));
					}
				}
				break;
			// Any other entity, including shkd_contractinfo and bd_project, gets no QFilters at
			// all.
			default:
				break;
		}
		return listShowParameter;
	}
}
