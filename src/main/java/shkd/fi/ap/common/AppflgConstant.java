/*
 * Holds one shared string constant and has no state or behaviour of its own.
 */
package shkd.fi.ap.common;

public class AppflgConstant {
    /**
     * appflg当前应用appid
     */
    public static final String KEY_APP_NAME = "fi-ap";
}
