// Stand-in for the Kingdee Cosmic platform: a file service.
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {

    InputStream getInputStream(String path);
}
