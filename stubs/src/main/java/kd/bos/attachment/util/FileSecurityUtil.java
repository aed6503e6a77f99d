// Stand-in for the Kingdee Cosmic platform: quiet closing of streams.
package kd.bos.attachment.util;

import java.io.Closeable;
import java.io.IOException;

public class FileSecurityUtil {

    public static void safeClose(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    // 静默关闭
                }
            }
        }
    }
}
