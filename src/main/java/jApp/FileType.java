package jApp;

import javax.swing.filechooser.FileFilter;

/**
 * A file type (extension) handled by a Document class, with its access flags
 * (FileTypeRegistry.READ, WRITE, NATIVE).
 */
public class FileType {
    private final String m_Extension;
    private final Class m_Handler;
    private final int m_Flags;
    private final String m_PerceivedName;
    private final String m_MimeType;
    private FileFilter m_FileFilter;

    /** extension with its dot, e.g. ".jdwg"; handler: the Document class reading and writing this type */
    public FileType(String extension, Class handler, int flags, String perceivedName, String mimeType) {
        m_Extension = extension;
        m_Handler = handler;
        m_Flags = flags;
        m_PerceivedName = perceivedName;
        m_MimeType = mimeType;
    }

    public String getExtension() {
        return m_Extension;
    }

    public Class getHandler() {
        return m_Handler;
    }

    public int getFlags() {
        return m_Flags;
    }

    public boolean isNative() {
        return (m_Flags & FileTypeRegistry.NATIVE) != 0;
    }

    public boolean canRead() {
        return (m_Flags & FileTypeRegistry.READ) != 0;
    }

    public boolean canWrite() {
        return (m_Flags & FileTypeRegistry.WRITE) != 0;
    }

    public String getPerceivedName() {
        return m_PerceivedName;
    }

    public String getMimeType() {
        return m_MimeType;
    }

    /** The file chooser filter of this type; always the same instance, so that choosers don't collect copies. */
    public FileFilter getFileFilter() {
        if (m_FileFilter == null)
            m_FileFilter = new FileTypeRegistry().getFilterFor(this, FileTypeRegistry.READ + FileTypeRegistry.WRITE);
        return m_FileFilter;
    }
}
