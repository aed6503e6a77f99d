// Stand-in for the Kingdee Cosmic platform: the extension point that decodes an imported file.
package kd.bos.service.attachment.extend.importdata;

import java.io.InputStream;

public interface IFileImportExtension {

    InputStream decode(String path, InputStream sourceIn);
}
