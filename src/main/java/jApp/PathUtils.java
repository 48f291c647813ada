package jApp;

import java.io.File;

/**
 * File path helpers.
 */
public class PathUtils {

    /**
     * Resolves a path that may be relative to the folder of a document file.
     *
     * @param path         absolute path, or a path relative to the document's folder
     * @param documentPath path of the document file
     * @return the absolute path
     */
    public static String convertToAbsolute(String path, String documentPath) {
        File file = new File(path);
        if (file.isAbsolute())
            return file.getPath();
        File folder = new File(documentPath).getAbsoluteFile().getParentFile();
        return new File(folder, path).getAbsolutePath();
    }
}
