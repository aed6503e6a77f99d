/*
 * Runs the payable list test's helpers against ar_finarbill and FinarBillLocalamtChangeListPlugin.
 * An empty selection gives the one-bill tip, the creator gets the receivable form to fine-tune,
 * and another user gets the permission tip and no form.
 */
package shkd.fi.ap.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static shkd.fi.ap.plugin.form.FinapBillLocalamtChangeListPluginTest.assertBillFormShown;
import static shkd.fi.ap.plugin.form.FinapBillLocalamtChangeListPluginTest.bill;
import static shkd.fi.ap.plugin.form.FinapBillLocalamtChangeListPluginTest.clickInList;
import static shkd.fi.ap.plugin.form.FinapBillLocalamtChangeListPluginTest.other;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormView;

/**
 * 任务 7：应收单列表「金额(本位币)微调」
 */
public class FinarBillLocalamtChangeListPluginTest {

    @BeforeEach
    public void clearAndLogIn() {
        // This reuses the payable test's setup, which clears store and grants, saves both users
        // and logs in the creator.
        FinapBillLocalamtChangeListPluginTest.logInCreator();
    }

    @Test
    public void creatorGetsTheArBillFormOthersATip() {
        Long pk = bill("ar_finarbill", false);
        // No keys are passed, so the selection is empty.
        assertEquals(Collections.singletonList("每次只能对一张单据进行微调"), clickInList(new FinarBillLocalamtChangeListPlugin(), "ar_finarbill").getTips());
        assertBillFormShown(clickInList(new FinarBillLocalamtChangeListPlugin(), "ar_finarbill", pk), "ar_finarbill", pk);
        RequestContext.get().setCurrUserId(other);
        FormView view = clickInList(new FinarBillLocalamtChangeListPlugin(), "ar_finarbill", pk);
        assertEquals(Collections.singletonList("当前用户没有金额(本位币)微调权限"), view.getTips());
        assertTrue(view.getShownForms().isEmpty());
    }
}
