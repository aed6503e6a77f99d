/*
 * Keeps a contract ledger record (shkd_contractinfo) in step with the contract bill it belongs to.
 * The platform calls onPreparePropertys to choose which bill fields to load, then
 * endOperationTransaction picks a handler by operation key. On audit, a ledger record is created
 * or refreshed from the bill, and bills that got a new ledger are reloaded and linked to it. On
 * unaudit, the linked ledgers get a status value; on delete, they are unaudited and then deleted.
 * Each ledger write runs in its own TX.requiresNew transaction, which is marked for rollback and
 * rethrows on any error.
 */
package shkd.fi.em.plugin.operate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 1、审核合同单后同步创建合同台账
 * 2、反审核合同单时，同步更新合同台账状态
 * 3、删除合同单时，同步删除合同台账
 **/
public class ContractBillOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Every bill field read by the handlers below is listed here, including the entry rows and
        // their sub-fields, so it is loaded into the operation's data entities.
        e.getFieldKeys().add("contractcode");
        e.getFieldKeys().add("contractname");
        e.getFieldKeys().add("costcompany");
        e.getFieldKeys().add("frameworkcontract");
        e.getFieldKeys().add("startdate");
        e.getFieldKeys().add("enddate");
        e.getFieldKeys().add("prorataamount");
        e.getFieldKeys().add("shkd_contractinfo");
        e.getFieldKeys().add("scmctype");
        e.getFieldKeys().add("contracttype");
        e.getFieldKeys().add("contractpartyentry");
        e.getFieldKeys().add("contractpartyentry.signcontract");
        e.getFieldKeys().add("contractpartyentry.partytype");
        e.getFieldKeys().add("contractpartyentry.contractparty");
        e.getFieldKeys().add("contractamount");
        e.getFieldKeys().add("applier");
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("auditor");
        e.getFieldKeys().add("expenseentryentity");
        e.getFieldKeys().add("expenseentryentity.std_project");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Only these three operation keys touch the ledger; any other key just runs the base
        // behaviour.
        if("audit".equals(e.getOperationKey())){
            //审核时生成合同台账
            saveContractInfo(e.getDataEntities());
        }else if("unaudit".equals(e.getOperationKey())){
            //反审核时废弃台账
            changeContractInfo(e.getDataEntities());
        }else if("delete".equals(e.getOperationKey())){
            //删除时进行删除台帐
            deleteContractInfo(e.getDataEntities());
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
    }

    /**
     * Builds one ledger record per bill, saves them all in a single save operation, then writes
     * the link back only on bills whose ledger was new.
     */
    private void saveContractInfo(DynamicObject[] dataEntities) {
        List<DynamicObject> contractInfoList = new ArrayList<>();
        // Holds only the IDs of bills that had no ledger yet, because only those need the
        // reference written back after the save.
        Set<Object> ids = new HashSet<>();
        // Matches each ledger to its reloaded bill by contract code; if two bills in one batch
        // share a code, the later bill's ledger replaces the earlier one here.
        Map<String,DynamicObject> contractInfoMap = new HashMap<>();
        for (DynamicObject contractBill:dataEntities){
            DynamicObject contractInfo;
            // A bill with no linked ledger gets a new record with fixed flag values, its own ID as
            // shkd_contractid, and its auditor as creator.
            if(contractBill.getDynamicObject("shkd_contractinfo") == null){
                contractInfo = BusinessDataServiceHelper.newDynamicObject("shkd_contractinfo");
                contractInfo.set("shkd_contractid",contractBill.getPkValue());
                contractInfo.set("enable","1");
                contractInfo.set("shkd_contracttype","er_contractbill");
                contractInfo.set("shkd_autgeneration","1");
                contractInfo.set("creator",contractBill.getDynamicObject("auditor"));
                ids.add(contractBill.getPkValue());//合同ID集合
            }else{
                DynamicObject conInfo = contractBill.getDynamicObject("shkd_contractinfo");
                // An existing link is reloaded as a full ledger record so that the fields below
                // overwrite its current values before the save.
                contractInfo = BusinessDataServiceHelper.loadSingle(conInfo.getPkValue(),"shkd_contractinfo");
            }
            // These fields are copied again on every audit, for new and existing ledgers alike, so
            // a re-audited bill refreshes its ledger.
            contractInfo.set("status","C");
            contractInfo.set("number",contractBill.getString("contractcode"));
            contractInfo.set("name",contractBill.getString("contractname"));
            // The boolean flag is stored as the text "1" or "0".
            contractInfo.set("shkd_frameworkcontract",contractBill.getBoolean("frameworkcontract")?"1":"0");
            contractInfo.set("shkd_contractamount",contractBill.getBigDecimal("contractamount"));
            contractInfo.set("shkd_begindate",contractBill.getDate("startdate"));
            contractInfo.set("shkd_enddate",contractBill.getDate("enddate"));
            contractInfo.set("createorg",contractBill.getDynamicObject("costcompany"));
            contractInfo.set("shkd_businessuser",contractBill.getDynamicObject("creator"));
            contractInfo.set("shkd_operator",contractBill.getDynamicObject("applier"));
            contractInfo.set("shkd_auditor",contractBill.getDynamicObject("auditor"));

            //归属项目
            DynamicObjectCollection expenseentryentity = contractBill.getDynamicObjectCollection("expenseentryentity");
            // Only the first expense row gives the project: with rows on projects P1 and P2, the
            // ledger gets P1.
            if(expenseentryentity.size()>0){
                DynamicObject expenseEntry = expenseentryentity.get(0);
                contractInfo.set("shkd_project",expenseEntry.getDynamicObject("std_project"));
            }
            //合同类型
            DynamicObject contractType = contractBill.getDynamicObject("contracttype");
            if(contractType!=null){
                contractInfo.set("shkd_contype",contractType.getString("name"));
            }
            //合同主体
            DynamicObjectCollection partyEntries = contractBill.getDynamicObjectCollection("contractpartyentry");
            for (DynamicObject entry : partyEntries) {
                // Rows with an empty signcontract are skipped, and the loop stops at the first row
                // whose value is "1". If no row matches, the party fields stay unset.
                if(!StringUtils.isNotEmpty(entry.getString("signcontract"))){
                    continue;
                }
                if("1".equals(entry.getString("signcontract"))){
                    contractInfo.set("shkd_partytype",entry.getString("partytype"));
                    DynamicObject contractParty = entry.getDynamicObject("contractparty");
                    contractInfo.set("shkd_contractparty",contractParty);
                    contractInfo.set("shkd_contparname",contractParty.getString("name"));
                    break;
                }
            }
            contractInfoList.add(contractInfo);
            // Keyed by contract code so the bills reloaded after the save can find their new
            // ledger.
            contractInfoMap.put(contractBill.getString("contractcode"),contractInfo);
        }
        //方法内新开事务保存合同台账
        try ( TXHandle handle = TX.requiresNew()){
            try {
                // A failed result is turned into a KDBizException, so a partial or failed save
                // takes the same rollback path as any thrown error.
                OperationResult result = OperationServiceHelper.executeOperate(
                        "save",
                        "shkd_contractinfo",
                        contractInfoList.toArray(new DynamicObject[contractInfoList.size()]),
                        OperateOption.create());
                if (!result.isSuccess()) {
                    throw new KDBizException(result.getMessage());
                }
            }catch (Throwable ex){
                // Marks the inner transaction for rollback and rethrows, so the error reaches the
                // bill's own operation and the link step below does not run.
                handle.markRollback();
                throw ex;
            }
        }
        //为合同单赋值合同台账 再进行关联
        DynamicObject[] contractBills = BusinessDataServiceHelper.load(
                "er_contractbill",
                "id,contractcode,shkd_contractinfo",
                new QFilter[]{new QFilter("id","in",ids)}
                );
        for (DynamicObject contractBill : contractBills){
            String contractCode = contractBill.getString("contractcode");
            if(contractInfoMap.containsKey(contractCode)){
                contractBill.set("shkd_contractinfo",contractInfoMap.get(contractCode));
            }
        }
        // Saves the reloaded bills straight through SaveServiceHelper to store the new link.
        SaveServiceHelper.save(contractBills);
    }
    //废弃合同台账
    private void changeContractInfo(DynamicObject[] dataEntities) {
        // Collects the IDs of linked ledgers; bills without a ledger are skipped.
        Set<Object> ids = new HashSet<>();
        for (DynamicObject contractBill:dataEntities){
            DynamicObject contractinfo = contractBill.getDynamicObject("shkd_contractinfo");
            if(contractinfo != null){
                ids.add(contractinfo.getPkValue());
            }
        }
        DynamicObject[] contractInfos = BusinessDataServiceHelper.load(
                "shkd_contractinfo",
                "id,shkd_contractstatus",
                new QFilter[]{new QFilter("id","in",ids)});
        for (DynamicObject contractInfo : contractInfos) {
            // Only shkd_contractstatus is loaded and changed; the other ledger fields stay as they
            // are.
            contractInfo.set("shkd_contractstatus","unaudit");
        }
        //方法内新开事务保存合同台账
        try ( TXHandle handle = TX.requiresNew()){
            try {
                SaveServiceHelper.save(contractInfos);
            }catch (Throwable ex){
                handle.markRollback();
                throw ex;
            }
        }
    }
    //删除合同台账
    private void deleteContractInfo(DynamicObject[] dataEntities) {
        // Gathers the linked ledger IDs, skipping bills without a link; the set also removes
        // duplicates.
        Set<Object> ids = new HashSet<>();
        for (DynamicObject contractBill:dataEntities){
            DynamicObject contractinfo = contractBill.getDynamicObject("shkd_contractinfo");
            if(contractinfo != null){
                ids.add(contractinfo.getPkValue());
            }
        }
        //方法内新开事务删除合同台账
        try ( TXHandle handle = TX.requiresNew()){
            // The unaudit and the delete share one new transaction, so if the delete fails, the
            // unaudit is rolled back with it.
            try {
                //先反审核
                OperationResult result = OperationServiceHelper.executeOperate(
                        "unaudit",
                        "shkd_contractinfo",
                        ids.toArray(new Object[ids.size()]),
                        OperateOption.create());
                if (!result.isSuccess()) {
                    throw new KDBizException(result.getMessage());
                }
                //再删除
                result = OperationServiceHelper.executeOperate(
                        "delete",
                        "shkd_contractinfo",
                        ids.toArray(new Object[ids.size()]),
                        OperateOption.create());
                if (!result.isSuccess()) {
                    throw new KDBizException(result.getMessage());
                }
            }catch (Throwable ex){
                handle.markRollback();
                throw ex;
            }
        }
    }
}
