package jApp;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The application: its life cycle (constructor, then run()), the open documents, the
 * File menu's New/Open/recent items, file locking, preferences (named Variables and the
 * recent files, kept in a file under ~/.<applicationID>/), installed templates and the
 * dialogs documents use. Subclasses register their file types in initApplication().
 */
public class Application {
    private static final int MAX_RECENT_FILES = 10;

    private static Icon m_NullIcon;
    // canonical path -> OS lock (null where the file system has no locks), and stream -> canonical path
    private static final Map<String, FileLock> m_LockedFiles = new HashMap<String, FileLock>();
    private static final Map<Closeable, String> m_LockedStreams = new IdentityHashMap<Closeable, String>();

    /** Start with the most recent file (when no file is given to open). */
    public boolean m_OnLaunchOpenLatestFile = false;
    /** Start with a new document as well (when no file is given to open). */
    public boolean m_OnLaunchOpenNewFile = false;

    private final FileTypeRegistry m_FileTypes = new FileTypeRegistry();
    private final LinkedList<Document> m_Documents = new LinkedList<Document>();
    private Document m_ActiveDocument;
    private final Map<String, Variable> m_Variables = new HashMap<String, Variable>();
    private final Variable m_RecentFiles;
    private String m_OpenFileName;
    private JFileChooser m_FileChooser;
    private Action m_AboutMenuAction;
    private Action m_PreferencesMenuAction;
    private boolean m_Exiting = false;

    private final ChangeListener m_PreferencesSaver = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            savePreferences();
        }
    };

    /**
     * Reads the arguments (<code>-open file</code>), the preferences, registers the file
     * types (initApplication) and installs the shipped files (installTemplates).
     */
    public Application(String[] args) {
        for (int i = 0; i < args.length; i++)
            if ("-open".equals(args[i]) && i + 1 < args.length)
                m_OpenFileName = args[++i];
        new File(getApplicationDirName()).mkdirs();
        loadPreferences();
        // An "-open" with no argument after it is ignored, and a later "-open" replaces an earlier
        // one.
        m_RecentFiles = addVariable("XAPP_RECENT_FILES", new Variable(new LinkedList<String>()));
        initApplication();
        installTemplates();
    }

    /** Sets the look and feel, opens the first documents and returns. */
    public void run() {
        setLookAndFeel();
        getAboutMenuAction();
        getPreferencesMenuAction();
        if (inMacOS())
            installMacHandlers();
        openDocuments();
        initialized();
    }

    /** Registers the file types; called by the constructor. */
    protected void initApplication() {
    }

    /** Copies shipped files into the application folder (installFile, installTemplate); called by the constructor. */
    protected void installTemplates() {
    }

    /** Called by run() once the first documents are open. */
    protected void initialized() {
    }

    /** Sets the look and feel; called first by run(). */
    protected void setLookAndFeel() {
    }

    /**
     * Opens the file given with -open; otherwise the most recent file if
     * m_OnLaunchOpenLatestFile is set. A new document is opened as well if
     * m_OnLaunchOpenNewFile is set, and always when nothing else opened.
     */
    protected void openDocuments() {
        try {
            if (m_OpenFileName != null)
                openOldDocument(m_OpenFileName, false);
            else if (m_OnLaunchOpenLatestFile && !getRecentFiles().isEmpty() && new File(getRecentFiles().get(0)).exists())
                openOldDocument(getRecentFiles().get(0), false);
        } catch (Exception e) {
            reportException(e);
        }
        try {
            if (m_Documents.isEmpty() || (m_OpenFileName == null && m_OnLaunchOpenNewFile))
                openNewDocument();
        } catch (Exception e) {
            reportException(e);
        }
    }

    private void installMacHandlers() {
        if (!Desktop.isDesktopSupported())
            return;
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.APP_ABOUT))
            desktop.setAboutHandler(new AboutHandler() {
                public void handleAbout(AboutEvent e) {
                    getAboutMenuAction().actionPerformed(null);
                }
            });
        if (desktop.isSupported(Desktop.Action.APP_PREFERENCES))
            desktop.setPreferencesHandler(new PreferencesHandler() {
                // The action is called with a null event.
                public void handlePreferences(PreferencesEvent e) {
                    getPreferencesMenuAction().actionPerformed(null);
                }
            });
        if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER))
            desktop.setQuitHandler(new QuitHandler() {
                public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
                    tryExit();
                    response.cancelQuit();
                }
            });
    }

    // ---------------------------------------------------------------- documents

    public List<Document> getDocuments() {
        return m_Documents;
    }

    public Document getActiveDocument() {
        return m_ActiveDocument;
    }

    public void setActiveDocument(Document document) {
        m_ActiveDocument = document;
    }

    /** The active window of the active document, or null. */
    public Frame getActiveWindow() {
        return m_ActiveDocument != null ? m_ActiveDocument.getActiveWindow() : null;
    }

    public Iterable<FileType> getFileTypes(Document document) {
        return FileTypeRegistry.getFileTypes(document);
    }

    private Document createDocument(String fileName) throws Exception {
        Document document = m_FileTypes.createDocument(this, fileName);
        if (document == null)
            throw new Exception("There is no document type for \"" + fileName + "\".");
        document.initialize();
        return document;
    }

    private void openNewDocument() throws Exception {
        // Null means no registered file type matches the name.
        Document document = createDocument(m_FileTypes.getDefaultType());
        document.initNewDocument();
        showDocument(document);
        document.markNotDirty();
    }

    /**
     * Opens a file as a new document. A template is opened without its file, as an
     * untitled document, and is not added to the recent files.
     *
     * @throws FileBusyException when the file is open already
     */
    public Document openOldDocument(String fileName, boolean asTemplate) throws Exception {
        File file = new File(fileName);
        Document document = createDocument(file.getName());
        try {
            document.readFromFile(file);
            if (asTemplate)
                document.detachFile();
            showDocument(document);
        } catch (Exception e) {
            m_Documents.remove(document);
            document.detachFile();
            throw e;
        }
        if (!asTemplate)
            addRecentFiles(file.getAbsolutePath());
        return document;
    }

    /**
     * Only a successful open that is not a template reaches the recent files.
     */
    private void showDocument(Document document) {
        document.postInitilize();
        m_Documents.add(document);
        m_ActiveDocument = document;
        document.openWindows();
        updateWindowsMenu();
    }

    /** Called by a document that closed. Closing the last one quits, except on a Mac. */
    public void removeDocument(Document document) {
        m_Documents.remove(document);
        if (m_ActiveDocument == document)
            m_ActiveDocument = m_Documents.isEmpty() ? null : m_Documents.getLast();
        updateWindowsMenu();
        if (m_Documents.isEmpty() && !m_Exiting && !inMacOS())
            tryExit();
    }

    /** Closes every document (each may ask to save, or cancel), saves the preferences and exits. */
    public void tryExit() {
        if (m_Exiting)
            return;
        m_Exiting = true;
        try {
            for (Document document : new ArrayList<Document>(m_Documents))
                if (!document.tryCloseDocument()) {
                    m_Exiting = false;
                    return;
                }
        } catch (Exception e) {
            m_Exiting = false;
            // A cancelled close stops the exit. Documents closed before it stay closed.
            reportException(e);
            return;
        }
        savePreferences();
        System.exit(0);
    }

    public void updateWindowsMenu() {
        // Reached only when every document has closed.
        LinkedList<DocumentWindow> windows = new LinkedList<DocumentWindow>();
        for (Document document : m_Documents)
            windows.addAll(document.getWindows());
        for (Document document : m_Documents)
            document.updateWindowsMenu(windows);
    }

    // ---------------------------------------------------------------- menus

    /** Adds New, and New From Template with one item per installed template. */
    public void addNewItemsToFileMenu(JMenu menu) {
        menu.add(new MenuAction("New", KeyStroke.getKeyStroke(KeyEvent.VK_N, getMenuShortcutKeyMask())) {
            public void actionPerformed(ActionEvent e) {
                try {
                    openNewDocument();
                } catch (Exception ex) {
                    reportException(ex);
                }
            }
        });
        File[] templates = getTemplates();
        if (templates.length > 0) {
            JMenu templatesMenu = newMenu("New From Template");
            templatesMenu.setIcon(getNullIcon());
            for (final File template : templates) {
                // Templates are listed once, when this menu is built. A template installed later
                // shows up only in menus built later.
                String name = template.getName();
                templatesMenu.add(new MenuAction(name.substring(0, name.lastIndexOf('.'))) {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            openOldDocument(template.getPath(), true);
                        } catch (Exception ex) {
                            // The name is cut at its last dot: "Plan.v2.doc" shows as "Plan.v2".
                            reportException(ex);
                        }
                    }
                });
            }
            menu.add(templatesMenu);
        }
    }

    /** Adds Open... and the Open Recent submenu. */
    public void addOpenItemsToFileMenu(JMenu menu) {
        menu.add(new MenuAction("Open...", KeyStroke.getKeyStroke(KeyEvent.VK_O, getMenuShortcutKeyMask())) {
            public void actionPerformed(ActionEvent e) {
                tryOpen();
            }
        });
        final JMenu recentMenu = newMenu("Open Recent");
        recentMenu.setIcon(getNullIcon());
        fillRecentFilesMenu(recentMenu);
        menu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                // The submenu is refilled each time the File menu opens, so it follows
                // addRecentFiles without listening to the Variable.
                fillRecentFilesMenu(recentMenu);
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
        menu.add(recentMenu);
    }

    private void fillRecentFilesMenu(JMenu menu) {
        menu.removeAll();
        for (final String fileName : getRecentFiles()) {
            menu.add(new MenuAction(fileName) {
                public void actionPerformed(ActionEvent e) {
                    try {
                        openOldDocument(fileName, false);
                    } catch (Exception ex) {
                        reportException(ex);
                    }
                }
            });
        }
        menu.setEnabled(menu.getItemCount() > 0);
    }

    private void tryOpen() {
        JFileChooser chooser = getFileChooser();
        // The submenu is disabled while there are no recent files.
        for (FileType fileType : m_FileTypes)
            if (fileType.canRead())
                chooser.addChoosableFileFilter(fileType.getFileFilter());
        if (chooser.showOpenDialog(getActiveWindow()) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            try {
                openOldDocument(chooser.getSelectedFile().getAbsolutePath(), false);
            } catch (Exception e) {
                reportException(e);
            }
        }
    }

    /** Items the application adds to every right-click menu; none here. */
    public void addItemsToRightClick(JPopupMenu popupMenu) {
    }

    public Action getAboutMenuAction() {
        if (m_AboutMenuAction == null)
            m_AboutMenuAction = createAboutMenuAction();
        return m_AboutMenuAction;
    }

    public Action getPreferencesMenuAction() {
        if (m_PreferencesMenuAction == null)
            m_PreferencesMenuAction = createPreferencesMenuAction();
        return m_PreferencesMenuAction;
    }

    /** The About action; none here. */
    public Action createAboutMenuAction() {
        return null;
    }

    /** The Preferences action; none here. */
    public Action createPreferencesMenuAction() {
        return null;
    }

    public KeyStroke getExitShortcut() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_Q, getMenuShortcutKeyMask());
    }

    public static JMenu newMenu(String name) {
        return new JMenu(name);
    }

    // ---------------------------------------------------------------- files

    public JFileChooser getFileChooser() {
        if (m_FileChooser == null)
            m_FileChooser = new JFileChooser();
        return m_FileChooser;
    }

    /** Asks for a file to read, of the given extensions (without dot; null for any); null when cancelled. */
    public File getFileForReading(Component parent, String oldFile, String description, String[] extensions) {
        JFileChooser chooser = getFileChooser();
        FileNameExtensionFilter filter = null;
        if (extensions != null) {
            filter = new FileNameExtensionFilter(String.join(", ", extensions), extensions);
            chooser.addChoosableFileFilter(filter);
            chooser.setFileFilter(filter);
        }
        if (oldFile != null && !oldFile.isEmpty())
            chooser.setSelectedFile(new File(oldFile));
        int ret = chooser.showOpenDialog(parent);
        if (filter != null)
            chooser.removeChoosableFileFilter(filter);
        return ret == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** Asks for a file to write, adding the extension when missing and confirming a replace; null when cancelled. */
    public File getFileForWriting(Component parent, String oldFile, String extension) {
        JFileChooser chooser = getFileChooser();
        if (oldFile != null && !oldFile.isEmpty())
            chooser.setSelectedFile(new File(oldFile));
        while (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            File file = chooser.getSelectedFile();
            if (!file.getName().endsWith(extension))
                file = new File(file.getPath() + extension);
            if (!file.exists() || confirmReplaceFile(parent, file))
                return file;
        }
        // The extension is appended as given, so it carries its own dot. The check is
        // case-sensitive: "notes.TXT" with ".txt" becomes "notes.TXT.txt".
        return null;
    }

    public boolean confirmReplaceFile(Component window, File file) {
        return showConfirmDialog(window, "\"" + file.getName() + "\" already exists.\nDo you want to replace it?",
                "Confirm Replace", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Opens a file for writing and locks it, against other documents of this program and,
     * where the file system allows, other programs.
     *
     * @param append false empties the file once it is locked
     * @return the stream, or null when the file is locked already
     */
    public static FileOutputStream getLockedOutputStream(File file, boolean append) throws IOException {
        FileOutputStream stream = new FileOutputStream(file, true);
        if (!lock(file, stream, stream.getChannel(), false))
            return null;
        if (!append)
            stream.getChannel().truncate(0);
        // Opened in append mode so the existing contents survive until the lock is held; a
        // FileOutputStream opened without append empties the file at once, even when it then turns
        // out to be locked.
        return stream;
    }

    /** Opens a file for reading and locks it (a shared lock for other programs); null when it is locked already. */
    public static FileInputStream getlockedInputStream(File file) throws IOException {
        FileInputStream stream = new FileInputStream(file);
        return lock(file, stream, stream.getChannel(), true) ? stream : null;
    }

    /** Locks the stream's file; closes the stream and returns false when the file is locked already. */
    private static boolean lock(File file, Closeable stream, FileChannel channel, boolean shared) throws IOException {
        String key = file.getCanonicalPath();
        synchronized (m_LockedFiles) {
            boolean free = !m_LockedFiles.containsKey(key);
            FileLock lock = null;
            if (free) {
                // The canonical path is the key, so relative paths and links to one file count as
                // one file.
                try {
                    lock = channel.tryLock(0, Long.MAX_VALUE, shared);
                    // This map is checked before asking the OS because a second lock on the same
                    // file from this same JVM throws OverlappingFileLockException rather than
                    // returning null.
                    free = lock != null;
                } catch (IOException e) {
                    // the file system has no locks: only this program's lock applies
                }
            }
            if (!free) {
                stream.close();
                return false;
            }
            m_LockedFiles.put(key, lock);
            m_LockedStreams.put(stream, key);
            // A refused stream is closed here, so a caller that gets null has nothing to close.
            return true;
        }
    }

    public static void releaseOutputStream(FileOutputStream stream) throws IOException {
        release(stream);
    }

    public static void releaseInputStream(FileInputStream stream) throws IOException {
        release(stream);
    }

    private static void release(Closeable stream) throws IOException {
        synchronized (m_LockedFiles) {
            String key = m_LockedStreams.remove(stream);
            if (key != null) {
                FileLock lock = m_LockedFiles.remove(key);
                if (lock != null && lock.isValid())
                    lock.release();
            }
        }
        stream.close();
    }

    // ---------------------------------------------------------------- application folder and preferences

    /** The program's name in file names: the class name without "Application", starting in lower case. */
    public String getApplicationID() {
        String name = getShortName();
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** The class name without "Application", e.g. "TallaVan". */
    public String getShortName() {
        // Example: "TallaVanApplication" becomes "TallaVan", and then "tallaVan".
        return getClass().getSimpleName().replaceFirst("Application$", "");
    }

    /** The version in the jar's manifest (Implementation-Version). */
    public String getVersion() {
        // Only a trailing "Application" is removed, so "ApplicationTool" stays unchanged.
        String version = getClass().getPackage().getImplementationVersion();
        return version != null ? version : "(development build)";
    }

    /** The copyright line, naming the jar manifest's Implementation-Vendor where there is one. */
    public String getCopyright() {
        String vendor = getClass().getPackage().getImplementationVendor();
        return "Copyright \u00a9 " + (vendor != null ? vendor : "the " + getShortName() + " authors");
    }

    /** The application folder, ~/.&lt;applicationID&gt;. */
    public String getApplicationDirName() {
        return System.getProperty("user.home") + File.separator + "." + getApplicationID();
    }

    /** Base name of the application's files in its folder (add an extension). */
    public String getApplicationFileNameBase() {
        return getApplicationDirName() + File.separator + getApplicationID();
    }

    private File getTemplatesFolder() {
        return new File(getApplicationDirName(), "templates");
    }

    private File getPreferencesFile() {
        return new File(getApplicationFileNameBase() + ".prefs");
    }

    /**
     * Adds a named Variable to the preferences: it takes the stored value, if any, and
     * changes of it are saved.
     */
    public <T extends Variable> T addVariable(String name, T variable) {
        Variable stored = m_Variables.get(name);
        if (stored != null && stored != variable)
            variable.setValue(stored.getValue());
        m_Variables.put(name, variable);
        // The stored value is taken only from a different object. Registering the same Variable
        // again keeps its current value.
        variable.addChangeListener(m_PreferencesSaver);
        return variable;
    }

    /**
     * Replaces any earlier Variable of that name. The earlier one still has the saver attached but
     * is no longer written.
     */
    private void loadPreferences() {
        // The saver is attached after the stored value is set, so taking it over does not rewrite
        // the preferences file.
        File file = getPreferencesFile();
        if (!file.exists())
            return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Variable.readVariables(in, m_Variables);
        } catch (Exception e) {
            // There is no file yet on first start, and the registered defaults stay.
            System.err.println("Could not read the preferences " + file + ": " + e);
        }
    }

    private synchronized void savePreferences() {
        File file = getPreferencesFile();
        File temp = new File(file.getPath() + ".tmp");
        try {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
                // Synchronized so that two saves never write the same temporary file together.
                Variable.writeVariables(out, m_Variables);
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            System.err.println("Could not save the preferences " + file + ": " + e);
            temp.delete();
        }
    }

    private List<String> getRecentFiles() {
        return (List<String>) m_RecentFiles.getValue();
    }

    /** Puts a file first in the recent files. */
    public void addRecentFiles(String fileName) {
        // Unchecked cast: the stored value must be a List of Strings.
        LinkedList<String> files = new LinkedList<String>(getRecentFiles());
        files.remove(fileName);
        files.addFirst(fileName);
        while (files.size() > MAX_RECENT_FILES)
            files.removeLast();
        // Works on a copy and sets a new list, so setValue gets a new object rather than the one
        // it already holds.
        m_RecentFiles.setValue(files);
    }

    /** Copies a shipped file to fileName, unless it is there already. */
    public void installFile(String fileName, InputStream in) {
        try (InputStream stream = in) {
            File file = new File(fileName);
            if (!file.exists()) {
                file.getAbsoluteFile().getParentFile().mkdirs();
                Files.copy(stream, file.toPath());
            }
        } catch (IOException e) {
            // An existing file is never overwritten, so an installed file the user changed stays
            // as it is.
            System.err.println("Could not install " + fileName + ": " + e);
        }
    }

    /** Copies a shipped template into the templates folder, unless it is there already. */
    public void installTemplate(String name, InputStream in) {
        installFile(new File(getTemplatesFolder(), name).getPath(), in);
    }

    /** The templates of a readable file type, hidden ones (".name") left out, sorted by name. */
    private File[] getTemplates() {
        File[] files = getTemplatesFolder().listFiles(new FileFilter() {
            public boolean accept(File file) {
                if (!file.isFile() || file.getName().startsWith("."))
                    return false;
                for (FileType fileType : m_FileTypes)
                    if (fileType.canRead() && file.getName().endsWith(fileType.getExtension()))
                        return true;
                return false;
            }
        });
        // The extension is matched as a case-sensitive string ending.
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }

    // ---------------------------------------------------------------- file associations

    /** File associations are registered in the Windows registry, so only on Windows. */
    public static boolean isFileAssociationsEnabled() {
        return inWindows();
    }

    /**
     * Registers (or removes) the native file types with Windows for the current user, so
     * that opening such a file starts this program with <code>-open file</code>.
     */
    public void install(boolean register) throws Exception {
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            classPath.append(classPath.length() > 0 ? File.pathSeparator : "").append(new File(entry).getAbsolutePath());
        String command = "\"" + System.getProperty("java.home") + "\\bin\\javaw.exe\" -cp \"" + classPath + "\" "
                + getClass().getName() + " -open \"%1\"";
        StringBuilder reg = new StringBuilder("Windows Registry Editor Version 5.00\r\n");
        // Class path entries are made absolute, since the registered command runs from another
        // working directory.
        String root = "HKEY_CURRENT_USER\\Software\\Classes\\";
        for (FileType fileType : m_FileTypes) {
            // Windows replaces "%1" with the path of the file being opened.
            if (!fileType.isNative())
                continue;
            String progId = getApplicationID() + fileType.getExtension();
            if (register) {
                reg.append("\r\n[").append(root).append(fileType.getExtension()).append("]\r\n");
                reg.append("@=").append(regString(progId)).append("\r\n");
                reg.append("\"Content Type\"=").append(regString(fileType.getMimeType())).append("\r\n");
                // The ProgID is the application ID followed directly by the extension.
                reg.append("\r\n[").append(root).append(progId).append("]\r\n");
                reg.append("@=").append(regString(fileType.getPerceivedName())).append("\r\n");
                reg.append("\r\n[").append(root).append(progId).append("\\shell\\open\\command]\r\n");
                reg.append("@=").append(regString(command)).append("\r\n");
            } else {
                reg.append("\r\n[-").append(root).append(fileType.getExtension()).append("]\r\n");
                reg.append("\r\n[-").append(root).append(progId).append("]\r\n");
            }
        }
        File file = File.createTempFile(getApplicationID(), ".reg");
        // In a .reg file, "[-key]" deletes the key together with its subkeys.
        try {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_16LE)) {
                out.write('\uFEFF');
                out.write(reg.toString());
            }
            Process process = new ProcessBuilder("reg", "import", file.getAbsolutePath()).redirectErrorStream(true).start();
            // Files headed "Windows Registry Editor Version 5.00" are UTF-16LE, and the byte-order
            // mark comes first.
            String output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0)
                throw new IOException("reg import failed: " + output.trim());
        } finally {
            file.delete();
        }
    }

    private static String regString(String s) {
        // The temporary file is deleted even when the import fails.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // ---------------------------------------------------------------- dialogs

    public int showConfirmDialog(Component parent, String message, String title, int optionType) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType);
    }

    public void showMessageDialog(Component parent, String message, String title, int messageType) {
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }

    public void showWarningMessage(String message, String title) {
        showMessageDialog(getActiveWindow(), message, title, JOptionPane.WARNING_MESSAGE);
    }

    /** Prints the exception and shows its message. */
    public void reportException(Exception e) {
        e.printStackTrace();
        String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
        showMessageDialog(getActiveWindow(), message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    // ---------------------------------------------------------------- platform and windows

    public static boolean inMacOS() {
        return System.getProperty("os.name").toLowerCase().startsWith("mac");
    }

    public static boolean inWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    /** The menu shortcut modifier: Command on a Mac, Control elsewhere. */
    public static int getMenuShortcutKeyMask() {
        return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    }

    /** A blank 16x16 icon, which keeps menu item texts lined up. */
    public static Icon getNullIcon() {
        if (m_NullIcon == null)
            m_NullIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        return m_NullIcon;
    }

    /** Centres a window over its visible owner, else on the screen. */
    public static void centerWindow(Window window) {
        Window owner = window.getOwner();
        window.setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
    }

    /** The location, or one moved onto the main screen when a window there would be off every screen. */
    public Point ensureWindowOnScreen(Point location) {
        // A hidden owner counts as none, and the window is centred on the screen.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for (GraphicsDevice device : ge.getScreenDevices()) {
            Rectangle b = device.getDefaultConfiguration().getBounds();
            if (new Rectangle(b.x, b.y, b.width - 100, b.height - 100).contains(location))
                return location;
        }
        Rectangle b = ge.getMaximumWindowBounds();
        return new Point(Math.max(b.x, Math.min(location.x, b.x + b.width - 100)),
                Math.max(b.y, Math.min(location.y, b.y + b.height - 100)));
    }

    /** True on a HiDPI screen drawn at twice (or more) the resolution. */
    public boolean isInRetinaModeX() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getDefaultTransform().getScaleX() >= 2;
    }
}
