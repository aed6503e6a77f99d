// Stand-in for the Kingdee Cosmic platform: the permission service, answering from grants set by the host side.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

public class PermissionServiceHelper {

    private static final Set<Long> ADMINS = new HashSet<>();
    private static final Set<Long> SUPER_USERS = new HashSet<>();
    private static final Set<String> VIEW_GRANTS = new HashSet<>();

    public static synchronized boolean isAdminUser(long userId) {
        return ADMINS.contains(userId);
    }

    public static synchronized boolean isSuperUser(long userId) {
        return SUPER_USERS.contains(userId);
    }

    public static synchronized boolean hasViewPermission(long userId, String appId, String entityNumber) {
        return VIEW_GRANTS.contains(viewKey(userId, appId, entityNumber));
    }

    // 以下为宿主侧（测试、示例）设置授权

    public static synchronized void grantAdmin(long userId) {
        ADMINS.add(userId);
    }

    public static synchronized void grantSuperUser(long userId) {
        SUPER_USERS.add(userId);
    }

    public static synchronized void grantViewPermission(long userId, String appId, String entityNumber) {
        VIEW_GRANTS.add(viewKey(userId, appId, entityNumber));
    }

    public static synchronized void clearGrants() {
        ADMINS.clear();
        SUPER_USERS.clear();
        VIEW_GRANTS.clear();
    }

    private static String viewKey(long userId, String appId, String entityNumber) {
        return userId + "|" + appId + "|" + entityNumber;
    }
}
