// Stand-in for the Kingdee Cosmic platform: hands out the attachment file service, which reads files under the folder named by the system property fileservice.root (default: the temp dir).
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import kd.bos.exception.KDException;

public class FileServiceFactory {

    public static final String ROOT_PROPERTY = "fileservice.root";

    public static FileService getAttachmentFileService() {
        return path -> {
            File root = new File(System.getProperty(ROOT_PROPERTY, System.getProperty("java.io.tmpdir")));
            try {
                return new FileInputStream(new File(root, path));
            } catch (FileNotFoundException e) {
                throw new KDException("文件不存在：" + path);
            }
        };
    }
}
