// Stand-in for the Kingdee Cosmic platform: the org unit service, answering from bos_org (parent, iscompany) in the store.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class OrgUnitServiceHelper {

    /**
     * 各组织沿 parent 向上的全部上级（includeSelf 时含自身）；返回可修改的列表
     */
    public static List<Long> getAdminOrgRelation(List<Long> orgIds, boolean includeSelf) {
        Set<Long> result = new LinkedHashSet<>();
        for (Long orgId : orgIds) {
            if (orgId == null) {
                continue;
            }
            if (includeSelf) {
                result.add(orgId);
            }
            Set<Long> seen = new HashSet<>();
            seen.add(orgId);
            Long parent = parentOf(orgId);
            while (parent != null && seen.add(parent)) {
                result.add(parent);
                parent = parentOf(parent);
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * 自身或沿 parent 向上最近的 iscompany 组织，结果含 id；没有时为空 Map
     */
    public static Map<String, Object> getCompanyfromOrg(Long orgId) {
        Map<String, Object> result = new HashMap<>();
        Set<Long> seen = new HashSet<>();
        Long current = orgId;
        while (current != null && seen.add(current)) {
            DynamicObject org = DataStore.get("bos_org", current);
            if (org == null) {
                break;
            }
            if (org.getBoolean("iscompany")) {
                result.put("id", current);
                break;
            }
            current = parentOf(current);
        }
        return result;
    }

    /**
     * 各组织的直接上级（只有 bos_org 的 parent 一种视图）
     */
    public static Map<Long, Long> getDirectSuperiorOrg(String viewType, List<Long> orgIds) {
        Map<Long, Long> result = new HashMap<>();
        for (Long orgId : orgIds) {
            Long parent = orgId == null ? null : parentOf(orgId);
            if (parent != null) {
                result.put(orgId, parent);
            }
        }
        return result;
    }

    /**
     * 没有组织职能数据：一律为否
     */
    public static boolean checkOrgFunction(Long orgId, String orgFunction) {
        // This stub returns false for every org and function, unlike the platform, which answers
        // from the functions assigned to the org.
        return false;
    }

    private static Long parentOf(long orgId) {
        DynamicObject org = DataStore.get("bos_org", orgId);
        if (org == null) {
            return null;
        }
        long parent = org.getLong("parent");
        return parent == 0L ? null : parent;
    }
}
