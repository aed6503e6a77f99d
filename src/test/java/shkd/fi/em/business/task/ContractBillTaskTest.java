/*
 * Tests ContractBillTask, run here with an empty parameter map. For each approved contract bill
 * (status "C") that has no shkd_contractinfo, it creates an info record and links it back through
 * the bill's shkd_contractinfo field. A bill that is already linked keeps its link, a bill in
 * status "B" is skipped, and a bill whose info save is rejected stays unlinked while the others
 * still go through.
 */
package shkd.fi.em.business.task;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import shkd.TestData;

/** 任务 12：合同档案调度任务按已审核合同生成并关联合同台账 */
public class ContractBillTaskTest {

    @BeforeEach
    public void setUp() {
        // Emptying the store and the registered operations makes the info count below exact for
        // this test.
        DataStore.clear();
        OperationServiceHelper.unregisterAll();
    }

    private DynamicObject contract(String code, String status, DynamicObject info) {
        DynamicObject c = TestData.record("er_contractbill", "billstatus", status, "contractcode", code,
                "contractname", "合同" + code, "contractamount", new BigDecimal("500"), "shkd_contractinfo", info);
        // The party row with signcontract "1" is the supplier whose name the task copies into
        // shkd_contparname, as the HT3 assertions check.
        TestData.row(c, "contractpartyentry", "signcontract", "1", "partytype", "bd_supplier",
                "contractparty", TestData.stored("bd_supplier", "name", "乙方" + code));
        return DataStore.save(c);
    }

    @Test
    public void createsAndLinksInfosOfSelectedApprovedContracts() {
        DynamicObject old = TestData.stored("shkd_contractinfo", "number", "OLD");
        DynamicObject linked = contract("HT1", "C", old);
        contract("HT2", "B", null);
        DynamicObject approved = contract("HT3", "C", null);
        DynamicObject rejected = contract("HT4", "C", null);
        // Saving an info numbered HT4 now fails, so HT4 stays unlinked while the run still handles
        // HT3.
        TestData.reject("shkd_contractinfo", "save", "HT4");
        new ContractBillTask().execute(RequestContext.get(), new HashMap<String, Object>());
        // Two infos remain: the pre-existing OLD and the new one for HT3. HT1 already pointed at
        // OLD, HT2 is not approved and HT4 was rejected.
        assertEquals(2, DataStore.all("shkd_contractinfo").size());
        assertEquals(old.getPkValue(), DataStore.get("er_contractbill", linked.getPkValue()).getDynamicObject("shkd_contractinfo").getPkValue());
        assertNull(DataStore.get("er_contractbill", rejected.getPkValue()).getDynamicObject("shkd_contractinfo"));
        DynamicObject info = DataStore.get("er_contractbill", approved.getPkValue()).getDynamicObject("shkd_contractinfo");
        // The linked info is reloaded from the store so the checks read the saved fields.
        info = DataStore.get("shkd_contractinfo", info.getPkValue());
        assertEquals("HT3", info.getString("number"));
        assertEquals("合同HT3", info.getString("name"));
        assertEquals("乙方HT3", info.getString("shkd_contparname"));
        assertEquals(approved.getPkValue(), info.get("shkd_contractid"));
    }
}
