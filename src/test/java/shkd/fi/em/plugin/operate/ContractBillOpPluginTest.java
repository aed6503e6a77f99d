/*
 * Tests ContractBillOpPlugin on the audit, unaudit and delete operations of er_contractbill. Audit
 * creates the linked shkd_contractinfo, or updates the one already linked, from the bill's code,
 * name, amount and dates, the project of its first expense row, and the signing party's id, name
 * and type, together with the bill id. Unaudit sets the info's shkd_contractstatus to "unaudit"
 * and delete removes it. When the info save or delete fails, the contract operation fails with
 * that message as a KDBizException. setUp registers the plugin and stores a bill whose signing
 * party is the supplier. run executes an operation, requires success and returns the linked info
 * reloaded, or null once the bill is gone.
 */
package shkd.fi.em.plugin.operate;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import shkd.TestData;

/** 任务 11：合同单审核、反审核、删除同步合同台账 */
public class ContractBillOpPluginTest {

    private DynamicObject project, supplier, contract;

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        OperationServiceHelper.unregisterAll();
        for (String op : new String[]{"audit", "unaudit", "delete"}) {
            // The registry was emptied just above, so only this plugin runs, once for each of the
            // three operations.
            OperationServiceHelper.register("er_contractbill", op, ContractBillOpPlugin::new);
        }
        project = TestData.stored("bd_project", "number", "P1");
        supplier = TestData.stored("bd_supplier", "name", "乙方公司");
        contract = TestData.record("er_contractbill", "billstatus", "B", "contractcode", "HT001",
                "contractname", "采购合同", "contractamount", new BigDecimal("800"),
                "startdate", new Date(0), "enddate", new Date(86400000L));
        TestData.row(contract, "expenseentryentity", "std_project", project);
        // The customer row has signcontract "0" and must be ignored; the expected party is the
        // supplier on the next row.
        TestData.row(contract, "contractpartyentry", "signcontract", "0", "partytype", "bd_customer");
        TestData.row(contract, "contractpartyentry", "signcontract", "1", "partytype", "bd_supplier",
                "contractparty", supplier);
        DataStore.save(contract);
    }

    private DynamicObject run(String op) {
        assertTrue(OperationServiceHelper.executeOperate(op, "er_contractbill",
                new Object[]{contract.getPkValue()}, OperateOption.create()).isSuccess());
        DynamicObject bill = DataStore.get("er_contractbill", contract.getPkValue());
        // Once delete has removed the bill there is nothing to follow, so null is returned.
        // Otherwise the link is followed and the info reloaded from the store.
        return bill == null ? null : DataStore.get("shkd_contractinfo", bill.getDynamicObject("shkd_contractinfo").getPkValue());
    }

    @Test
    public void auditCreatesAndLinksContractInfo() {
        DynamicObject info = run("audit");
        assertEquals("HT001", info.getString("number"));
        assertEquals("采购合同", info.getString("name"));
        // compareTo ignores scale, so 800 and 800.00 count as equal.
        assertEquals(0, new BigDecimal("800").compareTo(info.getBigDecimal("shkd_contractamount")));
        assertEquals(new Date(0), info.getDate("shkd_begindate"));
        assertEquals(new Date(86400000L), info.getDate("shkd_enddate"));
        assertEquals(project.getPkValue(), info.getDynamicObject("shkd_project").getPkValue());
        assertEquals(supplier.getPkValue(), info.getDynamicObject("shkd_contractparty").getPkValue());
        assertEquals("乙方公司", info.getString("shkd_contparname"));
        assertEquals("bd_supplier", info.getString("shkd_partytype"));
        assertEquals(contract.getPkValue(), info.get("shkd_contractid"));
    }

    @Test
    public void linkedInfoIsUpdatedMarkedAndDeleted() {
        Object infoId = run("audit").getPkValue();
        // Unaudit keeps the info and marks it instead of deleting it.
        assertEquals("unaudit", run("unaudit").getString("shkd_contractstatus"));
        DynamicObject bill = DataStore.get("er_contractbill", contract.getPkValue());
        bill.set("contractname", "补充合同");
        DataStore.save(bill);
        DynamicObject info = run("audit");
        // Re-auditing after an edit updates the same info (same id, new name) instead of adding a
        // second one.
        assertEquals(infoId, info.getPkValue());
        assertEquals("补充合同", info.getString("name"));
        assertEquals(1, DataStore.all("shkd_contractinfo").size());
        // Delete removes the bill, so run returns null, and the linked info is gone as well.
        assertNull(run("delete"));
        assertNull(DataStore.get("shkd_contractinfo", infoId));
    }

    @Test
    public void failedInfoSaveOrDeleteFailsTheContractOperation() {
        // Saving an info numbered HT001 and deleting one numbered HT000 now fail, with messages of
        // the form "<number>不可<operation>".
        TestData.reject("shkd_contractinfo", "save", "HT001");
        TestData.reject("shkd_contractinfo", "delete", "HT000");
        // The failure comes out of executeOperate as a KDBizException carrying the info
        // operation's message.
        assertEquals("HT001不可save", assertThrows(KDBizException.class, () -> run("audit")).getMessage());
        DynamicObject bill = DataStore.get("er_contractbill", contract.getPkValue());
        // The failed audit leaves the bill without a linked info.
        assertNull(bill.getDynamicObject("shkd_contractinfo"));
        // The bill is linked to a stored info HT000, so delete tries to remove it and hits the
        // rejection.
        bill.set("shkd_contractinfo", TestData.stored("shkd_contractinfo", "number", "HT000"));
        DataStore.save(bill);
        assertEquals("HT000不可delete", assertThrows(KDBizException.class, () -> run("delete")).getMessage());
    }
}
