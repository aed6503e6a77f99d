/*
 * Tests DownloadTest.decode. It reads the named file through the file service, rooted here at a
 * temp directory, tries to open it as an xlsx workbook and returns the source stream it was given
 * in every case. A file that fails to open is only logged at SEVERE with the message "open
 * tempFile". The handler collects SEVERE messages from DownloadTest's logger. setUp points the
 * fileservice.root system property at the temp directory and attaches the handler, and tearDown
 * undoes both so later tests do not see them.
 */
package shkd.fi.em.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.orm.DataStore;

/** 任务 19：导入文件经附件服务读出并按 xlsx 校验，返回源流 */
public class DownloadTestTest {

    @TempDir
    Path root;
    private final Logger logger = Logger.getLogger(DownloadTest.class.getName());
    private final List<String> errors = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord r) {
            // Only SEVERE records count, so lower-level logging from decode does not affect the
            // error counts.
            if (r.getLevel() == Level.SEVERE) {
                errors.add(r.getMessage());
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        // The property has to be set before decode runs, because it decides where the file names
        // below are resolved.
        System.setProperty("fileservice.root", root.toString());
        logger.addHandler(handler);
    }

    @AfterEach
    public void tearDown() {
        logger.removeHandler(handler);
        System.clearProperty("fileservice.root");
    }

    @Test
    public void checksTheFileAndReturnsTheSourceStream() throws Exception {
        // A real workbook with one sheet "s" is written so the first decode has a valid xlsx to
        // open.
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(root.resolve("a.xlsx"))) {
            wb.createSheet("s");
            wb.write(out);
        }
        Files.write(root.resolve("b.txt"), "not a workbook".getBytes(StandardCharsets.UTF_8));
        // An empty stream is enough: only its identity is checked, since decode reads the named
        // file, not this stream.
        InputStream source = new ByteArrayInputStream(new byte[0]);
        assertSame(source, new DownloadTest().decode("a.xlsx", source));
        // The valid workbook opens without any SEVERE log.
        assertTrue(errors.isEmpty(), errors.toString());
        // Text that is not a workbook still returns the same source stream, but leaves exactly one
        // SEVERE message.
        assertSame(source, new DownloadTest().decode("b.txt", source));
        assertEquals(1, errors.size());
        assertEquals("open tempFile", errors.get(0));
    }
}
