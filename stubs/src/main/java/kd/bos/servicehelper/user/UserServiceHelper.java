// Stand-in for the Kingdee Cosmic platform: the user service, answering from bos_user in the store.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class UserServiceHelper {

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /**
     * 每个用户主职部门（entryentity 中 ispartjob 为 false 的行）所属公司；没有的不放入
     */
    public static Map<Long, Long> getCompanyByUserIds(List<Long> userIds) {
        Map<Long, Long> result = new HashMap<>();
        for (Long userId : userIds) {
            DynamicObject user = userId == null ? null : DataStore.get("bos_user", userId);
            if (user == null) {
                continue;
            }
            for (DynamicObject job : user.getDynamicObjectCollection("entryentity")) {
                if (job.getBoolean("ispartjob")) {
                    continue;
                }
                DynamicObject dpt = job.getDynamicObject("dpt");
                if (dpt != null) {
                    Object companyId = OrgUnitServiceHelper.getCompanyfromOrg(dpt.getLong("id")).get("id");
                    if (companyId != null) {
                        result.put(userId, (Long) companyId);
                    }
                }
                break;
            }
        }
        return result;
    }
}
