package jApp;

import java.io.IOException;

/**
 * Thrown when a file cannot be opened because it is locked by another document or program.
 */
public class FileBusyException extends IOException {
    private static final long serialVersionUID = 1L;

    public FileBusyException(String fileName) {
        super("The file is in use:\n" + fileName);
    }
}
