/*
 * Checks that saving a bd_project through the registered save operation folds the users of the
 * "project_user" config record into the project's stakeholder list. Each test stores that config
 * with U1 and U2, saves P1 already holding U2 and U3, reads the stored project back and returns
 * its stakeholder numbers in row order, so content and order are both asserted. The config's
 * shkd_cover flag picks between appending and replacing.
 */
package shkd.fi.em.plugin.operate;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import shkd.TestData;

/** 任务 13：项目保存时加入参与人配置中的干系人 */
public class ProjectAddStakeholdersOpPluginTest {

    @BeforeEach
    public void setUp() {
        // The store and the operation registry are both reset so each test sees only this plugin
        // on bd_project save and no records left by an earlier test.
        DataStore.clear();
        OperationServiceHelper.unregisterAll();
        OperationServiceHelper.register("bd_project", "save", ProjectAddStakeholdersOpPlugin::new);
    }

    private MulBasedataDynamicObjectCollection users(String... numbers) {
        MulBasedataDynamicObjectCollection users = new MulBasedataDynamicObjectCollection("bos_user");
        for (String n : numbers) {
            users.addBasedata(TestData.stored("bos_user", "number", n));
        }
        return users;
    }

    private List<String> saveProject(boolean cover) {
        TestData.stored("shkd_config", "number", "project_user", "shkd_cover", cover, "shkd_user", users("U1", "U2"));
        DynamicObject p = TestData.record("bd_project", "number", "P1", "shkd_project_stakeholders", users("U2", "U3"));
        assertTrue(OperationServiceHelper.executeOperate("save", "bd_project", new DynamicObject[]{p},
                OperateOption.create()).isSuccess());
        List<String> numbers = new ArrayList<>();
        // Reads the persisted record rather than p, so the assertion covers what the operation
        // stored.
        for (DynamicObject row : DataStore.get("bd_project", p.getPkValue()).getDynamicObjectCollection("shkd_project_stakeholders")) {
            numbers.add(row.getDynamicObject("fbasedataid").getString("number"));
        }
        return numbers;
    }

    @Test
    public void mergesConfiguredUsersWithoutDuplicates() {
        // Without cover, U2 is already a stakeholder and is skipped, and only U1 is appended after
        // the existing U2 and U3.
        assertEquals(Arrays.asList("U2", "U3", "U1"), saveProject(false));
    }

    @Test
    public void coverReplacesExistingStakeholders() {
        // With cover, the list becomes exactly the config users U1 and U2, and the existing U3 is
        // dropped.
        assertEquals(Arrays.asList("U1", "U2"), saveProject(true));
    }
}
