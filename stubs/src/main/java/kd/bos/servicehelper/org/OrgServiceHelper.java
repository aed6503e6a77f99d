// Stand-in for the Kingdee Cosmic platform: the org service's delegation lookup.
package kd.bos.servicehelper.org;

public class OrgServiceHelper {

    /**
     * 没有委托关系数据可读：一律没有
     */
    public static Long getToOrg(String fromViewType, String toViewType, Long orgId, Long billTypeId) {
        return null;
    }
}
