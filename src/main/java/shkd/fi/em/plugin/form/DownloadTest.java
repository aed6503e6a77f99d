/*
 * Hooks file import so the attachment at the given path is copied to a temporary file and opened
 * as an OOXML package, with any error only logged. The temporary file is then deleted, and the
 * original input stream is returned unchanged to the importer.
 */
package shkd.fi.em.plugin.form;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

import kd.bos.attachment.util.FileSecurityUtil;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.attachment.extend.importdata.IFileImportExtension;

import org.apache.commons.io.FileUtils;
import org.apache.poi.openxml4j.opc.OPCPackage;

public class DownloadTest implements IFileImportExtension {
    private static Log log = LogFactory.getLog(DownloadTest.class);
    public DownloadTest() {
    }
    @Override
    public InputStream decode(String s, InputStream sourceIn) {
        log.info("下载路径：" + s);
        // The attachment is read again from the file service by path; sourceIn itself is not read
        // here.
        InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(s);
        File tempFile = null;
        try {
            tempFile = File.createTempFile("AA" + UUID.randomUUID().toString(), "xlsx");
            log.info("临时路径：" + tempFile.getAbsolutePath());
             FileUtils.copyInputStreamToFile(inputStream, tempFile);
        } catch (Exception e) {
            log.error(e);
        } finally {
            // The service stream is closed whether or not the copy succeeded.
            FileSecurityUtil.safeClose(inputStream);
        }

        try {

            // Any failure opening the package is logged and does not stop the import.
            OPCPackage pkg = OPCPackage.open(tempFile);
            pkg.close();
        } catch (Exception e) {
            log.error("open tempFile", e);
        }
        // Deleting quietly also tolerates a null or already missing file.
        FileUtils.deleteQuietly(tempFile);
        return sourceIn;
    }

}
