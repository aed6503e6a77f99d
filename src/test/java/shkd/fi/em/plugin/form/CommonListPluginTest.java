/*
 * Tests that CommonListPlugin sets the default of a list's common filter column from shkd_def_org
 * records. A record is matched by its number (the list's bill form id) and its name (the filter
 * field). Its shkd_org supplies the value, and the context org is used when shkd_org is empty.
 * openListDefaults opens an er_dailyreimbursebill list with a costcompany.name column and a
 * billstatus column and returns both defaults in that order. setUp stores the org that becomes the
 * context org.
 */
package shkd.fi.em.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static shkd.TestData.stored;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;

/** 任务 17：列表常用过滤的组织默认值 */
public class CommonListPluginTest {

    private DynamicObject current;

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        current = stored("bos_org", "number", "current");
        RequestContext.get().setOrgId(current.getLong("id"));
    }

    private List<String> openListDefaults() {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("er_dailyreimbursebill");
        FormView v = new FormView(p, null);
        FilterColumn org = v.addFilterColumn(new FilterColumn("costcompany.name"));
        FilterColumn status = v.addFilterColumn(new FilterColumn("billstatus"));
        v.addPlugin(new CommonListPlugin());
        v.open();
        return Arrays.asList(org.getDefaultValue(), status.getDefaultValue());
    }

    @Test
    public void setsTheConfiguredOrg() {
        DynamicObject org = stored("bos_org", "number", "set");
        // This record is for another form and names billstatus, so it must not touch this list's
        // billstatus column.
        stored("shkd_def_org", "number", "er_tripreimbursebill", "name", "billstatus", "shkd_org", current);
        stored("shkd_def_org", "number", "er_dailyreimbursebill", "name", "costcompany.name", "shkd_org", org);
        // The default is the configured org's id as a string, and billstatus stays unset.
        assertEquals(Arrays.asList(org.getString("id"), null), openListDefaults());
    }

    @Test
    public void emptyOrgGivesCurrentOrgAndNoRecordNothing() {
        // With no matching record, neither default is set.
        assertEquals(Arrays.asList(null, null), openListDefaults());
        // A matching record with an empty shkd_org falls back to the context org's id.
        stored("shkd_def_org", "number", "er_dailyreimbursebill", "name", "costcompany.name", "shkd_org", null);
        assertEquals(Arrays.asList(current.getString("id"), null), openListDefaults());
    }
}
