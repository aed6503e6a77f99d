/*
 * Turns each audited contract ledger bill (er_contractbill) that has no linked contract archive
 * into a new audited shkd_contractinfo record, then writes the link back onto the bill. execute
 * loads candidates through queryContracts, which fetches only the fields listed by
 * onPreparePropertys. It builds one archive per bill from header fields, the first expense entry's
 * project and the first signing party, and saves all archives in one "save" operation. It then
 * reloads the bills by id and sets shkd_contractinfo only where the archive's pk is among the
 * operation's successful pk ids. The contract code is the key that joins each reloaded bill to its
 * archive.
 */
package shkd.fi.em.business.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class ContractBillTask extends AbstractTask {

	private static final Log logger = LogFactory.getLog(ContractBillTask.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 1.查询审批状态为已审批的【合同台账】
        DynamicObject[] dynamicObjects = queryContracts();
        // An empty result ends the run before any save. This is the case once every audited bill
        // already has an archive.
        if(dynamicObjects == null || dynamicObjects.length == 0){
            logger.info("未查找到满足生成合同基础档案条件的【合同台账】");
            return;
        }
        // Collects the archives in bill order so they can be saved together in one operation.
        List<DynamicObject> contractInfoList = new ArrayList<>();
        //需要回写的合同台账ID
        Set<Object> ids = new HashSet<>();
        //需要关联合同台账(key(合同编码) value(合同基础档案对象))
	    Map<String,DynamicObject> contractInfoMap = new HashMap<>();
        // 2.根据【合同台账】信息自动生成【合同基础档案】对象
        for(DynamicObject contractBill : dynamicObjects){
			DynamicObject contractInfo = BusinessDataServiceHelper.newDynamicObject("shkd_contractinfo");
			contractInfo.set("shkd_contractid",contractBill.getPkValue()); //单据ID
			contractInfo.set("enable","1");//默认启用
			contractInfo.set("shkd_contracttype","er_contractbill");  //扩展 合同来源字段
			contractInfo.set("shkd_autgeneration","1");  //自动生成默认勾选上
			contractInfo.set("creator",contractBill.getDynamicObject("auditor"));//创建人默认为审核人
			ids.add(contractBill.getPkValue());  //记录待回写的合同台账ID
			contractInfo.set("status","C");  //基础档案默认审核
			contractInfo.set("number",contractBill.getString("contractcode")); //编码
			contractInfo.set("name",contractBill.getString("contractname"));//名称
			// Maps the boolean to the archive's text flag: true gives "1" and false gives "0".
			contractInfo.set("shkd_frameworkcontract",contractBill.getBoolean("frameworkcontract")?"1":"0"); //是否框架合同 bool => 是否
			contractInfo.set("shkd_contractamount",contractBill.getBigDecimal("contractamount")); //合同金额
			contractInfo.set("shkd_begindate",contractBill.getDate("startdate")); //开始日期
			contractInfo.set("shkd_enddate",contractBill.getDate("enddate")); //结束日期
			contractInfo.set("createorg",contractBill.getDynamicObject("costcompany"));//成本承担公司 -> 所属组织
			contractInfo.set("shkd_businessuser",contractBill.getDynamicObject("creator")); //业务代表 -> 创建人
			contractInfo.set("shkd_operator",contractBill.getDynamicObject("applier")); //经办人 -> 申请人(单据申请人)
			contractInfo.set("shkd_auditor",contractBill.getDynamicObject("auditor")); //审核人->审核人

			//项目
			DynamicObjectCollection expenseentryentity = contractBill.getDynamicObjectCollection("expenseentryentity");
			// Only entry 0 is read. A bill with several expense entries contributes just the first
			// entry's project, and a bill with no entries leaves shkd_project unset.
			if(expenseentryentity.size() > 0){
				DynamicObject expenseEntry = expenseentryentity.get(0);
				contractInfo.set("shkd_project",expenseEntry.getDynamicObject("std_project"));  // 合同基础档案项目只用记录一个
			}

			//合同类型
			DynamicObject contractType = contractBill.getDynamicObject("contracttype");
			if(contractType != null){
				contractInfo.set("shkd_contype",contractType.getString("name"));
			}

			//乙方字段
			DynamicObjectCollection contractPartyEntries = contractBill.getDynamicObjectCollection("contractpartyentry");
			// Scans party entries in order and stops at the first whose signcontract is "1". If no
			// entry qualifies, the three party fields stay unset on the archive.
			for(DynamicObject entry : contractPartyEntries){
				if(StringUtils.isNotEmpty(entry.getString("signcontract")) && "1".equals(entry.getString("signcontract"))){
					contractInfo.set("shkd_partytype",entry.getString("partytype")); //乙方类型
					DynamicObject contractParty = entry.getDynamicObject("contractparty");
					contractInfo.set("shkd_contractparty",contractParty); //乙方
					contractInfo.set("shkd_contparname",contractParty.getString("name")); //合同对方单位
					break;
				}
			}
			contractInfoList.add(contractInfo);
			// Keyed by contract code. If two bills share a code, the later bill's archive replaces
			// the earlier one here, so the write-back can link only one of them.
			contractInfoMap.put(contractBill.getString("contractcode"),contractInfo);
		}
        // 3. 保存合同基础档案后 批量更新合同台账的 shkd_contractinfo字段
        OperationResult saveResult = OperationServiceHelper.executeOperate("save", "shkd_contractinfo", contractInfoList.toArray(new DynamicObject[contractInfoList.size()]), OperateOption.create());
		// A failed save is only logged and execution continues. The success-id check in the
		// write-back loop is what keeps unsaved archives from being linked.
		if(!saveResult.isSuccess()){
			logger.error("合同基础档案保存失败：" + saveResult.getMessage());
		}
		//执行批量更新
		DynamicObject[] contractBills = BusinessDataServiceHelper.load("er_contractbill",
				"id,contractcode,shkd_contractinfo", new QFilter[]{
						new QFilter("id","in",ids)
				});
		// The reloaded bills carry only id, contractcode and shkd_contractinfo, which is all the
		// write-back needs.
		for(DynamicObject contractBill : contractBills){
			String contractCode = contractBill.getString("contractcode");
			//只关联保存成功的合同基础档案
			if(contractInfoMap.containsKey(contractCode) && saveResult.getSuccessPkIds().contains(contractInfoMap.get(contractCode).getPkValue())){
				contractBill.set("shkd_contractinfo",contractInfoMap.get(contractCode));
			}
		}
		// Every reloaded bill is saved, including those whose link was not set because their
		// archive failed to save. Those bills still match queryContracts and are picked up again
		// on the next run.
		SaveServiceHelper.save(contractBills);
    }
	/**
	 * 查询已审批的合同台账
	 */
	private DynamicObject[] queryContracts() {
		QFilter[] qFilters = new QFilter[2];
		qFilters[0] = new QFilter("billstatus", "=", "C");  //审批状态为审核
		// Pairs with the write-back in execute. Once a bill's link is set it no longer matches
		// this filter, so later runs skip it.
		qFilters[1] = new QFilter("shkd_contractinfo", "=", 0);  //合同档案为空
		DynamicObject[] contracts = BusinessDataServiceHelper.load("er_contractbill", onPreparePropertys(),
				qFilters);
		return contracts;
	}
	/**
	 * 加载合同信息字段
	 */
	private String onPreparePropertys() {
		// Builds a comma-joined property list, with entry fields written as "entry.field" so the
		// entry collections read in execute are loaded. The last item has no trailing comma. load
		// fetches only these properties, so a field newly mapped in execute must also be added
		// here.
		StringBuilder sqlStr = new StringBuilder();
		sqlStr.append("contractcode" + ",");  //合同台账 - 合同编码
		sqlStr.append("contractname" + ",");   //合同台账 - 合同信息 - 合同名称
		sqlStr.append("costcompany" + ",");   // 成本承担公司
		sqlStr.append("frameworkcontract" + ",");//框架合同 bool
		sqlStr.append("startdate" + ",");//开始日期
		sqlStr.append("enddate" + ",");//结束日期
		sqlStr.append("prorataamount" + ",");// 合同台账 - 控制信息 - 累计金额
		sqlStr.append("shkd_contractinfo" + ",");// 合同档案
		sqlStr.append("scmctype" + ",");// 合同分类
		sqlStr.append("contracttype" + ",");// 合同类型ID
		sqlStr.append("contractpartyentry" + ",");// 合同乙方
		sqlStr.append("contractpartyentry.signcontract" + ",");// 签约
		sqlStr.append("contractpartyentry.partytype" + ",");// 乙方类型
		sqlStr.append("contractpartyentry.contractparty" + ",");// 合同乙方
		sqlStr.append("contractamount" + ",");// 合同金额
		sqlStr.append("applier" + ",");//申请人 *单据信息 /业务信息
		sqlStr.append("creator" + ",");//创建人
		sqlStr.append("auditor" + ",");//审核人
		sqlStr.append("expenseentryentity" + ",");// 费用分录
		sqlStr.append("expenseentryentity.std_project" );// 费用分录-项目
		return sqlStr.toString();
	}
}
