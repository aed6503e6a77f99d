/*
 * Sets up two users and payable bills that have a creator, a currency and a base currency. It then
 * opens a list with FinapBillLocalamtChangeListPlugin, selects rows and clicks
 * shkd_localamtchange. One selected foreign-currency bill, clicked by its creator or an admin, is
 * expected to open that bill's form modally with localamtChangeOp. Other cases give a tip or
 * nothing. The static helpers and user keys are reused by the receivable list test, so
 * logInCreator must run before each test.
 */
package shkd.fi.ap.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import shkd.TestData;

/**
 * 任务 5：应付单列表「金额(本位币)微调」
 */
public class FinapBillLocalamtChangeListPluginTest {

    /**
     * These fields hold the keys of saved users u1 and u2. logInCreator sets them, and the
     * receivable list test reads other.
     */
    static long creator;
    static long other;

    @BeforeEach
    public void clearAndLogIn() {
        logInCreator();
    }

    /**
     * Store and grants are cleared first, so keys and admin rights from an earlier test do not
     * carry over. The creator is then made the current user.
     */
    static void logInCreator() {
        DataStore.clear();
        PermissionServiceHelper.clearGrants();
        creator = (Long) TestData.stored("bos_user", "number", "u1").getPkValue();
        other = (Long) TestData.stored("bos_user", "number", "u2").getPkValue();
        RequestContext.get().setCurrUserId(creator);
    }

    /**
     * A new CNY record is saved on every call. When sameCurrency is true, currency and
     * basecurrency are the same record; when false, the bill is in USD against a CNY base. The
     * creator is looked up by the current creator key.
     */
    static Long bill(String entity, boolean sameCurrency) {
        DynamicObject cny = TestData.stored("bd_currency", "number", "CNY");
        DynamicObject currency = sameCurrency ? cny : TestData.stored("bd_currency", "number", "USD");
        return (Long) TestData.stored(entity, "currency", currency, "basecurrency", cny,
                "creator", DataStore.get("bos_user", creator)).getPkValue();
    }

    /**
     * Each pk becomes one selected list row, so calling with no pks leaves the selection empty.
     */
    static FormView clickInList(AbstractListPlugin plugin, String billFormId, Long... pks) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(billFormId);
        FormView view = new FormView(p, null);
        view.addControl(new Toolbar("toolbarap", "shkd_localamtchange"));
        view.addPlugin(plugin);
        view.open();
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Long pk : pks) {
            rows.add(new ListSelectedRow(pk));
        }
        view.setSelectedRows(rows);
        view.clickItem("shkd_localamtchange");
        return view;
    }

    /**
     * The check expects exactly one shown form: the given bill form, opened by key, modal,
     * carrying localamtChangeOp, and with no tip.
     */
    static void assertBillFormShown(FormView view, String billFormId, Long pk) {
        assertEquals(1, view.getShownForms().size());
        BillShowParameter shown = (BillShowParameter) view.getShownForms().get(0);
        assertEquals(billFormId, shown.getFormId());
        assertEquals(pk, shown.getPkId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("localamtChangeOp", shown.getCustomParam("localamtChangeOp"));
        assertTrue(view.getTips().isEmpty());
    }

    @Test
    public void creatorGetsTheBillFormToFineTune() {
        Long pk = bill("ap_finapbill", false);
        assertBillFormShown(clickInList(new FinapBillLocalamtChangeListPlugin(), "ap_finapbill", pk), "ap_finapbill", pk);
    }

    @Test
    public void refusesNoneOrManyRowsSameCurrencyAndOtherUsersButAdmins() {
        Long pk = bill("ap_finapbill", false);
        // Two selected bills, and then no bill at all, both give the same one-bill-at-a-time tip.
        FormView view = clickInList(new FinapBillLocalamtChangeListPlugin(), "ap_finapbill", pk, bill("ap_finapbill", false));
        assertEquals(Collections.singletonList("每次只能对一张单据进行微调"), view.getTips());
        view = clickInList(new FinapBillLocalamtChangeListPlugin(), "ap_finapbill");
        assertEquals(Collections.singletonList("每次只能对一张单据进行微调"), view.getTips());
        // A same-currency bill gives neither a tip nor a form, so that case is passed over
        // silently.
        view = clickInList(new FinapBillLocalamtChangeListPlugin(), "ap_finapbill", bill("ap_finapbill", true));
        assertTrue(view.getTips().isEmpty() && view.getShownForms().isEmpty());

        // The user other did not create the bill and gets the permission tip until admin is
        // granted.
        RequestContext.get().setCurrUserId(other);
        view = clickInList(new FinapBillLocalamtChangeListPlugin(), "ap_finapbill", pk);
        assertEquals(Collections.singletonList("当前用户没有金额(本位币)微调权限"), view.getTips());
        assertTrue(view.getShownForms().isEmpty());
        PermissionServiceHelper.grantAdmin(other);
        assertBillFormShown(clickInList(new FinapBillLocalamtChangeListPlugin(), "ap_finapbill", pk), "ap_finapbill", pk);
    }
}
