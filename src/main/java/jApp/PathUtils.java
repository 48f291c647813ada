package jApp;

import java.io.File;

/**
 * File path helpers.
 */
public class PathUtils {

    /** The absolute path of path, which may be relative to the folder of the document file documentPath. */
    public static String convertToAbsolute(String path, String documentPath) {
        File file = new File(path);
        if (file.isAbsolute())
            return file.getPath();
        File folder = new File(documentPath).getAbsoluteFile().getParentFile();
        return new File(folder, path).getAbsolutePath();
    }
}
