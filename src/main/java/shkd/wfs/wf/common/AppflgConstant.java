/*
 * Holds the application name used as a shared key string.
 */
package shkd.wfs.wf.common;

public class AppflgConstant {
    public static final String KEY_APP_NAME = "wfs-wf";

}
