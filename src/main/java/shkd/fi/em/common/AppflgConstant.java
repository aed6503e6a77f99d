/*
 * Holds shared string keys: the app name and the entity and report numbers passed to data and form
 * service calls. ENTRY_SHKD_CONTRACTINFO and ENTRY_ER_CONTRACTBILL hold the same numbers that
 * ContractBillTask writes as literals, so renaming either entity means changing both places.
 */
package shkd.fi.em.common;

/**
 * @描述：entity和实体编码管理
 * 
 */
public class AppflgConstant {

	public static final String KEY_APP_NAME = "fi-em";

	public static final String ENTRY_SHKD_CONTRACTREPORT = "shkd_contractreport";  // 合同动支报表
	/**
	 * BeforeContractF7Listener compares its billType with this value to choose project-based
	 * filtering instead of contract-type and permission filtering.
	 */
	public static final String ENTRY_SHKD_PROJECTREPORT = "shkd_projectreport";  // 项目动支表报表

	
	public static final String ENTRY_IM_PURINBILL = "im_purinbill"; // 采购入库单
	public static final String ENTRY_PM_PURORDERBILL = "pm_purorderbill"; // 采购订单
	public static final String ENTRY_SM_SALORDER = "sm_salorder"; // 销售订单
	public static final String ENTRY_IM_SALOUTBILL = "im_saloutbill"; // 销售出库单
	public static final String ENTRY_CAS_PAYBILL = "cas_paybill"; // 付款单
	public static final String ENTRY_AP_FINAPBILL = "ap_finapbill"; // 应付单
	public static final String ENTRY_CAS_RECBILL = "cas_recbill"; // 收款单
	public static final String ENTRY_AR_FINARBILL = "ar_finarbill"; // 应收单
	/**
	 * Same entity that BeforeContractF7Listener queries and that ContractBillTask creates records
	 * in.
	 */
	public static final String ENTRY_SHKD_CONTRACTINFO = "shkd_contractinfo"; // 合同档案单
	public static final String ENTRY_ER_CONTRACTBILL = "er_contractbill"; // 合同台账
	
	public static final String KEY_SHKD_PROJECTID = "shkd_projectid";
	public static final String ENTRY_BD_PROJECT = "bd_project"; // 项目单
	
	public static final String ENTRY_SHKD_SALOUTBILLREPBJ = "shkd_saloutbillrepbj"; // 销售出库单报表
	public static final String ENTRY_SHKD_SALORDERREPBJ = "shkd_salorderrepbj"; // 销售订单报表
	public static final String ENTRY_SHKD_RECBILLREPBJ = "shkd_recbillrepbj"; // 收款单报表
	public static final String ENTRY_SHKD_PURORDERBILLREPBJ = "shkd_purorderbillrepbj"; // 采购订单报表
	public static final String ENTRY_SHKD_PURINBILLREPBJ = "shkd_purinbillrepbj"; // 采购入库单报表
	public static final String ENTRY_SHKD_PAYBILLREPBJ = "shkd_paybillrepbj"; // 付款单报表
	public static final String ENTRY_SHKD_FINARBILLREPBJ = "shkd_finarbillrepbj"; // 应收单报表
	public static final String ENTRY_SHKD_FINAPBILLREPBJ = "shkd_finapbillrepbj"; // 应付单报表

}
