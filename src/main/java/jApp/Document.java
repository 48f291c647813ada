/*
 * Holds the state of one open document: its bound file and the locked stream kept on it, the undo
 * history, a table of named variables, the active and suspended commands, its windows and its
 * standard menu actions. Set-up runs in order: the constructor builds the selection, initDocument
 * sets the application and file type, initialize builds the undoer, clipboard, transfer handler
 * and actions, and openWindows restores or creates the windows. Saving writes the variables,
 * subclass data and page format to a temp file and renames it over the target, and reading takes
 * the same three parts in the same order. The undoer's change listener drives window regeneration
 * and the enabled state of Save and Revert. Printing runs as a ProgressDialog task that picks a
 * print service, can show a dialog and a preview, and then waits for the job to report an end
 * event.
 */
package jApp;

import java.awt.Component;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

//************************************************************
/**
 * Encapsulates all the data required for a document. A document has an associated file. A document
 * can have many undo levels. A document can have many <code>Variables</code>. <code>Variables</code>
 * that have a name store/set/load values to/from the file associated to the document.
 */

public class Document {
    public static final boolean TRACK_RESPONCE = false;

    /**
     * SAVE writes to the current file, opening the chooser only when there is none, and does
     * nothing unless the document is dirty; SAVE_AS always opens the chooser and rebinds the
     * document to the chosen file; SAVE_COPY opens the chooser and writes there but leaves m_File,
     * m_Stream and the dirty state as they were.
     */
    public enum SaveOptions {
       SAVE,SAVE_AS,SAVE_COPY
    }
    /**
     * Null means the document is untitled. Save writes to this file, syncTitles shows its name,
     * and readFromFile may point it at a "(Damaged) " name when a read fails.
     */
    public File m_File = null;
    private File m_LockedFile;
    /**
     * Locked output stream held on m_File after a successful read or a non-copy save; it is
     * released by detachFile, by tryCloseDocument and just before a save replaces the file. Revert
     * is enabled only while it is non-null.
     */
    private FileOutputStream m_Stream;
    private FileType m_FileType;

    /**
     * Kept in the order windows were added: syncTitles numbers the windows in this order, and
     * getActiveWindow falls back to the last one.
     */
    private LinkedList<DocumentWindow> m_Windows = new LinkedList<DocumentWindow>();
    /**
     * Last dirty state seen by dirtyChanged, so actions and the windows menu are refreshed only
     * when the state flips or a refresh is forced.
     */
    private boolean m_WasDirty = false;
    private int m_LastRegen = -1;

    /**
     * Its value is the current Command or null; commands suspended by a temporary selection wait
     * in m_CommandStack.
     */
    private Variable m_ActiveCommand = new Variable();
    /**
     * Every named variable is registered here and the whole table is handed to
     * Variable.writeVariables and readVariables. It must be declared above the field initializers
     * that call addVariable, because field initializers run in textual order.
     */
    private Hashtable m_Variables = new Hashtable();
    /**
     * Null until initialize runs, so isDirty, markDirty, markNotDirty and dirtyChanged must not be
     * called before then.
     */
    public Undoer m_Undoer;
    protected Selection m_Selection;
    /**
     * Replaced by readPageFormat when a file is loaded, and written back by writePageFormat.
     */
    protected PageFormat m_PageFormat = new PageFormat();
    /**
     * Used as a stack: the most recently suspended command is removed and resumed first.
     */
    private LinkedList m_CommandStack = new LinkedList();

    // settings shared between prints:
    protected final Variable m_SelectedPrintService = addVariable("XAPP_SELECTED_PRINT_SERVICE",new StringVariable(""));    
    /**
     * The same attribute set goes to ServiceUI.printDialog and to job.print, so choices made in
     * the print dialog carry over to the next print; since it is registered by name, it goes into
     * the variable table that writeToStream saves.
     */
    protected final Variable m_PrintRequestAttributes = addVariable("XAPP_PRINT_REQUEST_ATTRIBUTES",new Variable(new HashPrintRequestAttributeSet()));
    /**
     * Holds the WindowState list captured by storeWindowStates before each save and replayed by
     * openWindows.
     */
    protected final Variable m_WindowStates = addVariable("XAPP_WINDOW_STATES",new Variable(new LinkedList()));

    /**
     * Filled by createClipboard in initialize; the paste action listens to its flavor changes.
     */
    private Clipboard       m_Clipboard;
    private Action          m_NewAction;
    private Action          m_OpenAction;
    private Action          m_SaveAction;
    private Action          m_SaveAsAction;
    private Action          m_SaveCopyAction;
    private Action          m_RevertAction;
    private Action          m_CloseAction;
    private Action          m_PrintAction;
    private Action          m_ExitAction;
    private Action          m_CopyAction;
    private Action          m_CutAction;
    private Action          m_PasteAction;
    private Action          m_DeleteAction;
    private Action          m_UndoAction;
    private Action          m_RedoAction;

    // Access to utility functions of application.
    private Application m_Application;
    /**
     * Stays null unless a subclass overrides createDataTransferHandler, and while null, copy, cut
     * and paste do nothing.
     */
    private DataTransferHandler m_TransferHandler;

    private File m_SaveToDirectory; // holds the last directory used, but not written to a file

    public Application getApplication() {
        return m_Application;
    }

    /**
     * Checks whether f can be locked by taking a locked output stream and releasing it at once. A
     * null stream or an IOException shows a "file busy" message and returns false, which makes
     * getSaveToFile reopen the chooser.
     */
    protected boolean confirmWrite(File f) {
        try {
            FileOutputStream stream = Application.getLockedOutputStream(f, true);
            if (stream != null) {
                Application.releaseOutputStream(stream);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
        showInfoMessage("The selected file is in use.\n" + "Please choose an other one.", "File Busy...");
        return false;
    }

    /**
     * Release errors are printed and ignored so that the stream and file fields are still cleared
     * and the document becomes "Untitled". tryRevertDocument calls this before reopening the same
     * path, so the new document can take the lock.
     */
    public void detachFile() {
        try {
            if (m_Stream != null) {
                Application.releaseOutputStream(m_Stream);
            }
        } catch (Exception e) {

            e.printStackTrace(System.err);
        }
        m_Stream = null;
        m_File = null;
        syncTitles();
    }
    /**
     * The refresh is forced because clearing the undo history may leave the dirty flag where
     * dirtyChanged last saw it, while Revert also depends on m_Stream, which a read or save has
     * just changed.
     */
    public void markNotDirty() {
        m_Undoer.clear();
        dirtyChanged(true);
    }

    //************************************************************
    /**
        Initializes the standard document actions: save, print, undo, revert, etc...
    */
    private void initStandardActions() {
        // Save and Revert start disabled, and dirtyChanged enables them once the undoer reports
        // the document dirty.
        m_SaveAction = new MenuAction("Save",getSaveShortcut()) {
            public void actionPerformed(ActionEvent evt) {
                trySave();
            }
        };
        m_SaveAction.setEnabled(false);
        m_SaveAsAction = new MenuAction("Save As...") {
            public void actionPerformed(ActionEvent evt) {
                trySaveAs();
            }
        };
        m_SaveCopyAction = new MenuAction("Save a Copy...") {
            public void actionPerformed(ActionEvent evt) {
                trySaveCopy();
            }
        };
        m_RevertAction = new MenuAction("Revert...") {
            public void actionPerformed(ActionEvent evt) {
                tryRevert();
            }
        };
        m_RevertAction.setEnabled(false);
        m_CloseAction = new MenuAction("Close",getCloseShortCut()) {
            public void actionPerformed(ActionEvent evt) {
                tryClose();
            }
        };
        // A fresh DocumentPrinter is built for each print, and the user gets both the print dialog
        // and the preview.
        m_PrintAction = new MenuAction("Print...",getPrintShortcut()) {
            public void actionPerformed(ActionEvent evt) {
                tryPrint(getDocumentPrinter(),true,true);
            }
        };
        // The label follows the platform and the shortcut comes from the application, so
        // m_Application must already be set by initDocument.
        m_ExitAction = new MenuAction(Application.inMacOS() ? "Quit":"Exit",getApplication().getExitShortcut()) {
            public void actionPerformed(ActionEvent evt) {
                getApplication().tryExit();
            }
        };
        m_CopyAction        = createCopyAction();
        m_CutAction         = createCutAction();
        m_PasteAction       = createPasteAction();
        m_DeleteAction      = createDeleteAction();

        // The undo and redo actions come from the undoer, which is why initialize creates the
        // undoer before calling this method.
        m_UndoAction = m_Undoer.createUndoAction("Undo",Application.getNullIcon(),getUndoShortcut());
        m_RedoAction = m_Undoer.createRedoAction("Redo",Application.getNullIcon(),getRedoShortcut());
    }

    public File getFile() {
        return m_File;
    }

    void activate(boolean activate) {
    }

    public boolean isDirty() {
        return m_Undoer.isDirty();
    }

    public Variable getActiveCommandVariable() {
        return m_ActiveCommand;
    }

    public Selection getSelection() {
        return m_Selection;
    }

    /**
     * A null message becomes an empty string before it reaches the undoer.
     */
    public void markDirty(String message) {
        if (message == null)
            message = "";
        m_Undoer.markDirty(message);
    }

    public void execute(UndoableTask undo) {
        m_Undoer.execute(undo);
    }

    /**
     * Save follows the dirty flag, while Revert also needs a held lock stream, that is a file that
     * was read or saved. Example: in a new document the first edit makes the undoer dirty while
     * m_WasDirty is false, so Save becomes enabled and Revert stays disabled because m_Stream is
     * null.
     */
    void dirtyChanged(boolean force) {
        if (m_Undoer.isDirty() != m_WasDirty || force) {
            m_WasDirty = m_Undoer.isDirty();
            m_SaveAction.setEnabled(m_WasDirty);
            m_RevertAction.setEnabled(m_WasDirty && m_Stream != null);
            getApplication().updateWindowsMenu();
        }
    }

    public void markDirty() {
        markDirty(null);
    }

    /**
     * Forwards to each window; the undoer's change listener calls it after every undo state
     * change.
     */
    public void causeRegen() {
        Iterator i = m_Windows.iterator();
        while (i.hasNext()) {
            DocumentWindow w = (DocumentWindow)i.next();
            w.causeRegen();
        }
    }

    /**
     * Returns the first window that reports itself activated; if none does, the loop leaves the
     * last window in the list, and the result is null only when there are no windows. Example:
     * with windows A and B and neither activated, the result is B.
     */
    public DocumentWindow getActiveWindow() {
        DocumentWindow window = null;
        for (Iterator i = m_Windows.listIterator();i.hasNext();) {
            window = (DocumentWindow)i.next();
            if (window.isActivated())
                return window;
        }
        return window;
    }

    public Command getCommand() {
        return (Command) m_ActiveCommand.getValue();
    }

    //************************************************************
    /**
        Terminates the active command.  If the command stack is empty (there are no suspended
        commands), then the active command is set to null.
    */
    void endCommand() {
        // The active command is terminated before the most recently suspended one resumes, so
        // nested temporary commands unwind in reverse order. Example: with A active, selecting B
        // and then C as temporary leaves the stack [A, B] and C active; endCommand ends C and
        // resumes B, the next call resumes A, and a third leaves no command.
        Command previous = getCommand();
        if (previous != null)
            previous.terminate();
        Command next = null;
        if (!m_CommandStack.isEmpty()) {
            next = (Command) m_CommandStack.removeLast();
            next.resume();
        }
        m_ActiveCommand.setValue(next);
    }

    //************************************************************
    /**
        @param command Command to make active
        @param asTemp add temporarily
    */
    public void selectCommand(Command command, boolean asTemp) {
        // A temporary selection only pushes and suspends the previous command when one exists;
        // with no previous command it falls through and empties the stack. Each stacked command is
        // resumed before it is terminated, most recent first.
        Command prevcmd = getCommand();
        
        if (asTemp && prevcmd != null) {
            m_CommandStack.addLast(prevcmd);
            prevcmd.suspend();
        } else {
            while (!m_CommandStack.isEmpty()) {
                Command t = (Command) m_CommandStack.removeLast();
                t.resume();
                t.terminate();
            } 
            if (prevcmd != null)                    
                prevcmd.terminate();
        }
        m_ActiveCommand.setValue(command);

        // init runs only when a different, non-null command becomes active.
        if (command != null && command != prevcmd)                    // has to be after set
            command.init();
    }

    //************************************************************
    /**
        Brings up a dialog displaying the exception error.
    */
    public void reportException(Exception e) {
        m_Application.reportException(e);
    }

    public void selectCommand(Command command) {
        selectCommand(command,false);
    }

    /**
     * The try wrappers send any exception to reportException, so a menu action never lets one
     * escape from its handler.
     */
    void trySave() {
        try {
            save(SaveOptions.SAVE);
        } catch (Exception e) {
            reportException(e);
        }
    }
    void trySaveAs() {
        try {
            save(SaveOptions.SAVE_AS);
        } catch (Exception e) {
            reportException(e);
        }
    }
    void trySaveCopy() {
        try {
            save(SaveOptions.SAVE_COPY);
        } catch (Exception e) {
            reportException(e);
        }
    }
    void tryRevert() {
        try {
            tryRevertDocument();
        } catch (Exception e) {
            reportException(e);
        }
    }
    void tryClose() {
        try {
            tryCloseDocument();
        } catch (Exception e) {
            reportException(e);
        }
    }

    public DocumentPrinter getDocumentPrinter() {
        return new DocumentPrinter();
    }

    // can override to return a new preview dialog
    public PreviewDialog createPreviewDialog(Document document) {
        return new PreviewDialog(this);
    }

    /**
     * Runs inside a ProgressDialog task. An error from the lookup or the dialog closes the
     * progress dialog and shows an error message, while an error during the preview or the job
     * only closes the progress dialog and prints the stack trace.
     */
    protected void tryPrint(final DocumentPrinter printer, final boolean showDialog, final boolean withPreview) {
        
        new ProgressDialog(getActiveWindow(), 200, false, true,"Printing...","",new ProgressDialog.LongTask() {
           
           // Set by the print job listener and polled by the wait loop below, which run on
           // different threads, hence volatile.
           volatile boolean done;
           
           public void run(ProgressDialog progress) {
                try {
                    progress.setNote("Looking up printers...");
                    progress.setIndeterminate(true);
                    // A default service is required even when other services exist; without one
                    // the PrinterException is caught below and shown as "Could not print".
                    PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
                    if (defaultService == null)
                        throw new java.awt.print.PrinterException("No printer was found.");
                    DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
                    PrintRequestAttributeSet pras = (PrintRequestAttributeSet) m_PrintRequestAttributes.getValue();
                    PrintService []printServices = PrintServiceLookup.lookupPrintServices(flavor, new HashPrintRequestAttributeSet());
                    int cnt = 0;
                    // Looks up again with no pause until services appear; the break comes after
                    // the retry that raises cnt to 101, so there are at most 101 extra lookups.
                    while (printServices.length == 0) {
                        System.out.println("retrying lookupPrintServices "+(++cnt));
                        printServices = PrintServiceLookup.lookupPrintServices(flavor, new HashPrintRequestAttributeSet());
                        if (cnt > 100)
                            break;
                    }
                    // The service stored by name is chosen again if it is still listed, and when
                    // two share a name the later one wins. If none matches, for example on the
                    // first print when the stored name is empty, the default service is used and
                    // its name is stored.
                    String selectedName = (String)m_SelectedPrintService.stringValue();
                    LinkedList serviceNames = new LinkedList();
                    PrintService chosenService = null;
                    boolean matched = false;
                    for (int i = 0;i < printServices.length;i++) {
                        serviceNames.add(printServices[i].getName());
                        if (printServices[i].getName().equals(selectedName)) {
                            matched = true;
                            chosenService = printServices[i];
                        }
                    }
                    if (!matched) {
                        m_SelectedPrintService.setValue(defaultService.getName());
                        chosenService = defaultService;
                    }
                    // ServiceUI.printDialog can change pras and returns null when the user
                    // cancels, which skips printing; the dialog is placed relative to the progress
                    // dialog.
                    if (showDialog) {
                        progress.setNote("Bringing up Print Job Dialog...");
                        JDialog d = progress.getDialog();
                        // null means canceled
                        chosenService = ServiceUI.printDialog(d.getGraphicsConfiguration(),d.getX()-100,d.getY()-50,printServices, chosenService , flavor, pras);
                    }
                    if (chosenService != null) {
                        try {
                            // The document is marked dirty here, so the stored service name and
                            // print attributes are included in the next save.
                            markDirty();
                            m_SelectedPrintService.setValue(chosenService.getName());
                            printer.setProgressDialog(progress);
                            if (withPreview) {                    
                                progress.setNote("Creating Preview...");
                                // If showPreview returns false, the task returns without creating
                                // a job.
                                if (!createPreviewDialog(Document.this).showPreview(pras,chosenService,printer))
                                    return;
                            }
                            progress.setNote("Creating Print Job...");
                            DocPrintJob job = chosenService.createPrintJob();            
                            DocAttributeSet das = new HashDocAttributeSet();
                            Doc doc = new SimpleDoc(printer, flavor, das);
                            // Any end, failure or cancel event sets done, and the loop below keeps
                            // the task alive by checking it every 100 ms.
                            job.addPrintJobListener(new PrintJobAdapter() {
                                    public void printDataTransferCompleted(PrintJobEvent e) {
                                        done = true;
                                    }
                                    public void printJobCompleted(PrintJobEvent e) {
                                        done = true;
                                    }
                                    public void printJobFailed(PrintJobEvent e) {
                                        done = true;
                                    }
                                    public void printJobCanceled(PrintJobEvent e) {
                                        done = true;
                                    }
                                    public void printJobNoMoreEvents(PrintJobEvent e) {
                                        done = true;
                                    }
                                } 
                            );
                            progress.setNote("Printing...");
                            job.print(doc, pras);
                            while (!done) {
                                try {
                                    Thread.currentThread().sleep(100);
                                } catch (InterruptedException ioe) {};
                            }
                        } catch (Exception e) {
                            progress.close();
                            e.printStackTrace();
                        }
                    }    
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    progress.close();
                    // Falls back to toString when the exception has no message. The dialog is
                    // posted with invokeLater so it is shown on the event dispatch thread rather
                    // than on the task's thread.
                    final String message = e.getMessage() != null ? e.getMessage() : e.toString();
                    javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            showErrorMessage("Could not print:\n" + message, "Print");
                        }
                    });
                }
           }
       });
    }

    /**
     * The window is added to the list before it is initialised and given its menu bar, and the
     * titles are synced afterwards so the numbering includes it.
     */
    protected void addWindow(DocumentWindow window) {
         m_Windows.add(window);
         window.initDocumentWindow();
         window.setJMenuBar(window.createMenuBar());
         m_Application.updateWindowsMenu();
         syncTitles();
    }

    protected void removeWindow(DocumentWindow window) {
        m_Windows.remove(window);
        syncTitles();
    }

    /**
     * Each title is the file name, or "Untitled", and gets " (n)" only when there is more than one
     * window. Example: file a.doc with two windows gives "a.doc (1)" and "a.doc (2)", and with one
     * window just "a.doc".
     */
    private void syncTitles() {
        String epilog = "";
        String name = (m_File != null) ? m_File.getName() : "Untitled";
        int n = 0;
        for (ListIterator i = m_Windows.listIterator();i.hasNext();) {
            DocumentWindow window = (DocumentWindow)i.next();
            n++;
            String prolog = "";
            if (m_Windows.size() > 1)
                prolog = prolog + " (" + n + ")";
            window.setTitle(epilog + name + prolog);
            getApplication().updateWindowsMenu();
        }
    }

    public final Undoer getUndoer() {
        return m_Undoer;
    }
    /**
     * Called once from initialize, and subclasses can override it to supply their own undoer; it
     * needs the selection, which the constructor has already built.
     */
    protected Undoer createUndoer() {
        return new Undoer(getSelection(),10);
    }

    public FileType getFileType() {
        return m_FileType;
    }

    /**
     * Field initializers have already registered the print and window-state variables when this
     * body runs. The selection is built here because initialize attaches listeners to it.
     */
    protected Document() {
        m_Selection = createSelection();
    }

    /**
     * Must run before initialize, because initStandardActions reads getApplication() for the exit
     * shortcut.
     */
    void initDocument(Application application, FileType filetype) {
        m_Application = application;
        m_FileType = filetype;
    }

    /**
     * The order matters: the undoer comes first because the undo and redo actions are built from
     * it, and the clipboard comes before initStandardActions because the paste action listens to
     * it. Each undoer change then regenerates the windows and updates the dirty state.
     */
    protected void initialize() {
        m_Undoer = createUndoer();
        m_Clipboard = createClipboard();
        m_TransferHandler = createDataTransferHandler();
        initStandardActions();
        m_Undoer.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                causeRegen();
                dirtyChanged(false);
            }
        });
    }

    protected void postInitilize() {

    }

    protected void initNewDocument() {
    }

    protected void createWindows() {
        System.err.println("Document.createWindows() should be overriden.");
    }

    /**
     * Windows recorded at the last save are restored first; createWindows is called only when none
     * result, and every window is synced and shown after that.
     */
    protected void openWindows() {
        // Open all document windows.
        Object value = m_WindowStates.getValue();
        LinkedList list = (LinkedList)value;
        if (list != null) {
            for (Iterator i = list.iterator();i.hasNext();) {
                WindowState state = (WindowState)i.next();
                state.restoreWindow(this);
            }
        }
        if (m_Windows.isEmpty()) {
            createWindows();
        }
        syncTitles();
        for (Iterator i = m_Windows.iterator();i.hasNext();)
            ((DocumentWindow)i.next()).setVisible(true);
    }

    protected void readFromFile(File file) throws Exception
    {
        // Sets m_File before reading and replaces it with "(Damaged) <name>" in the same folder if
        // the read fails, so a later Save targets that name rather than the file it came from.
        // Example: /x/a.doc becomes /x/(Damaged) a.doc. The input stream is released in every
        // case. A successful read takes the output lock and marks the document clean. A null
        // stream throws FileBusyException.
        FileInputStream stream = Application.getlockedInputStream(file);
        if (stream != null) {
            m_File = file;
            try {
                // The argument is a FileInputStream, so Java picks the overload that builds the
                // object stream and reads variables, subclass data and page format.
                readFromStream(stream);
            } catch (Exception e) {
                m_File = new File(m_File.getParent() + File.separator + "(Damaged) " + m_File.getName());
                throw e;
            }
            finally {
                Application.releaseInputStream(stream);
            }
            m_Stream = Application.getLockedOutputStream(file, true);
            markNotDirty();
        } else
            throw new FileBusyException(file.getAbsolutePath());
    }

    /**
     * The variable is appended to list when one is given and registered under name; a duplicate
     * name replaces the earlier table entry, and a null name or variable makes Hashtable throw
     * NullPointerException. The same object is returned, so field initializers can keep it.
     */
    public final Variable addVariable(LinkedList list,String name, Variable variable) {
        if (list != null) list.add(variable); 
        m_Variables.put(name,variable);  
        return variable;    
    }

    public final Variable addVariable(String name, Variable variable) {
        return addVariable(null,name,variable);
    }
    /**
     * The typed overloads return the same object cast back, so callers keep the subtype without
     * casting themselves.
     */
    public final LongVariable addVariable(String name, LongVariable variable) {
        return (LongVariable)addVariable(null,name,variable);
    }
    public final StringVariable addVariable(String name, StringVariable variable) {
        return (StringVariable)addVariable(null,name,variable);
    }
    public final DoubleVariable addVariable(String name, DoubleVariable variable) {
        return (DoubleVariable)addVariable(null,name,variable);
    }
    public final BooleanVariable addVariable(String name, BooleanVariable variable) {
        return (BooleanVariable)addVariable(null,name,variable);
    }

    /**
     * Hook for subclass data, written between the variables and the page format;
     * readFromStream(ObjectInputStream) must read the same data in the same order.
     */
    protected void writeToStream(ObjectOutputStream fstream) throws Exception {}

    protected void readFromStream(ObjectInputStream fstream) throws Exception {}

    /**
     * Writes six doubles (paper size, then imageable x, y, width and height) and then the
     * orientation int; readPageFormat reads them in this exact order.
     */
    protected void writePageFormat(ObjectOutputStream fstream) throws Exception {
        Paper paper = m_PageFormat.getPaper();
        fstream.writeDouble(paper.getWidth());
        fstream.writeDouble(paper.getHeight());
        fstream.writeDouble(paper.getImageableX());
        fstream.writeDouble(paper.getImageableY());
        fstream.writeDouble(paper.getImageableWidth());
        fstream.writeDouble(paper.getImageableHeight());
        fstream.writeInt(m_PageFormat.getOrientation());
    }

    protected void readPageFormat(ObjectInputStream fstream) throws Exception {
        try {
            Paper paper = new Paper();
            // Java evaluates arguments left to right, so setSize gets width then height and
            // setImageableArea gets x, y, width, height, matching the write order.
            paper.setSize(fstream.readDouble(), fstream.readDouble());
            paper.setImageableArea(fstream.readDouble(), fstream.readDouble(), fstream.readDouble(), fstream.readDouble());
            m_PageFormat = new PageFormat();
            m_PageFormat.setPaper(paper);
            m_PageFormat.setOrientation(fstream.readInt());
        } catch(Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Returns the live table itself, so changes through it affect what gets saved.
     */
    public Map<String,Variable> getVariables() {
        return m_Variables;
    }
    
    /**
     * The order variables, subclass data, page format must mirror readFromStream. The object
     * stream is flushed but not closed, and the caller releases the underlying file stream.
     */
    protected void writeToStream(FileOutputStream fstream) throws Exception {
        ObjectOutputStream stream = new ObjectOutputStream(fstream);
        
        Variable.writeVariables(stream,m_Variables);
        writeToStream(stream);  
        writePageFormat(stream);
        
        stream.flush();
    }

    protected ObjectOutputStream createObjectOutputStream(FileOutputStream fstream) throws IOException {
        return new ObjectOutputStream(fstream);
    }

    protected void readFromStream(FileInputStream fstream) throws Exception {

        // Goes through the createObjectInputStream hook, so a subclass can supply its own stream
        // type.
        ObjectInputStream fstream2 = createObjectInputStream(fstream);

        Variable.readVariables(fstream2,m_Variables);
        readFromStream(fstream2);
        readPageFormat(fstream2);
    }

    protected ObjectInputStream createObjectInputStream(FileInputStream fstream) throws IOException {
        return new ObjectInputStream(fstream);
    }

    /**
     * Reads m_File's name, so it needs an attached file.
     */
    protected int confirmRevert() throws Exception {
        return  showConfirmDialog("Revert changes to document\"" + m_File.getName() + "\" ?" + "\n" + "Reverting changes will discard all changes\n" + "made to this document since you last saved it.\n" + "Do you want to discard changes to this document?\n\n", "Confirm Revert", JOptionPane.YES_NO_CANCEL_OPTION);
    }

    protected int confirmSave() throws Exception {
        String filename = "Untitled";
        if (m_File != null) filename = m_File.getName();
        return showConfirmDialog("File \"" + filename + "\" not saved.\n" + "\n" + "Changes made to the document \"" + filename + "\" will be\n" + "discarded if this document is not saved. Do you want to save\n" + "changes to this document before closing it?\n\n", "Confirm Save", JOptionPane.YES_NO_CANCEL_OPTION);
    }

    /**
     * Drops everything from the last dot and appends the extension of the chooser's current
     * filter, which must be a FileTypeFileFilter; as a side effect it sets m_FileType to that
     * type.
     */
    private String fixFileNameExtension(String filename, JFileChooser fileChooser) {
        FileTypeRegistry.FileTypeFileFilter filetypefilter = (FileTypeRegistry.FileTypeFileFilter) fileChooser.getFileFilter();
        FileType filetype = filetypefilter.getFileType();
        int i = filename.lastIndexOf(".");
        if (i >= 0) filename = filename.substring(0, i);
        filename = filename + filetype.getExtension();
        m_FileType = filetype;
        return filename;
    }

    /**
     * A false result keeps m_FileType unchanged, but getSaveToFile still returns the file.
     */
    protected boolean okToSaveToFile(File f,FileType ft) {
        return true;
    }

    /**
     * Windows that return a null state are left out of the stored list.
     */
    private void storeWindowStates() {
        LinkedList list = new LinkedList();
        for (Iterator i = getWindows().iterator();i.hasNext();) {
            DocumentWindow window = (DocumentWindow)i.next();
            WindowState state = window.getWindowState();
            if (state != null)
                list.add(state);
        }
        m_WindowStates.setValue(list);
    }

    /**
     * Opens in the last save directory, or else the current file's folder. The extension is tested
     * first and the last type in the list that matches wins; with no match, the type of the
     * selected filter is used and its extension appended, and the accept-all filter maps to the
     * current type. An existing target must be lockable and confirmed for replacement, or the
     * chooser opens again. Cancel returns null.
     */
    protected File getSaveToFile() throws Exception {
        JFileChooser fileChooser = getApplication().getFileChooser();
        if (m_SaveToDirectory == null && m_File != null)
            fileChooser.setCurrentDirectory(m_File.getParentFile());
        else if (m_SaveToDirectory != null)
            fileChooser.setCurrentDirectory(m_SaveToDirectory);
        File saveToFile = null;
        HashMap<FileFilter,FileType> ffmap = new HashMap<FileFilter,FileType>();
        Iterable<FileType> lst = getApplication().getFileTypes(this);
        for (FileType ft : lst)
            if (ft.canWrite()) {
                FileFilter ff = ft.getFileFilter();
                ffmap.put(ff,ft);
                fileChooser.addChoosableFileFilter(ff);
            }
        ffmap.put(fileChooser.getAcceptAllFileFilter(), m_FileType);
        
        while (saveToFile == null) {
            int ret = fileChooser.showSaveDialog(null);
            if (ret == JFileChooser.APPROVE_OPTION) {
                // filename has to contain the extension
                String filename = fileChooser.getSelectedFile().getName();
                String directory = fileChooser.getSelectedFile().getParent();
                FileType fileType = null;

                // test filename first to see if it matches any known filetype
                for (FileType ft : lst)
                    if (filename.endsWith(ft.getExtension()))
                        fileType = ft;

                // if it doesn't match choose file type from filefilter
                // add filetype extension to filename
                if (fileType == null) {
                    fileType = ffmap.get(fileChooser.getFileFilter());
                    filename = filename + fileType.getExtension();
                }

                // set saveToFile based on filename and directory
                saveToFile = new File(directory,filename);
                if (saveToFile != null && saveToFile.exists() && (!confirmWrite(saveToFile) || !m_Application.confirmReplaceFile(getActiveWindow(), saveToFile)))
                        saveToFile = null;
                if (saveToFile != null && okToSaveToFile(saveToFile, fileType))
                    m_FileType = fileType;
            } else {
                return null;
            }
        }
        // The remembered directory changes only when there is a current file and the target sits
        // in a different folder.
        if (m_File != null && saveToFile != null && !saveToFile.getParentFile().equals(m_File.getParentFile()))
            m_SaveToDirectory = saveToFile.getParentFile();
        return saveToFile;
    }

    protected boolean save(SaveOptions saveMode) throws Exception {
        // A plain Save of a clean document writes nothing and still returns true.
        if (isDirty() || saveMode != SaveOptions.SAVE) {

            boolean asCopy = saveMode == SaveOptions.SAVE_COPY;

            // Stores the states of all open windows.
            storeWindowStates();

            String name = null;
            File saveToFile = m_File;
            /*
             * getSaveTofile:
             *      if 'Save As...' then always call it.
             *      if 'Save' then call it only if you don't have a file yet
             */
            if (m_File == null || saveMode != SaveOptions.SAVE) {
                // A null from the chooser means the user cancelled, and save returns false so
                // callers such as tryCloseDocument can stop.
                saveToFile = getSaveToFile();
                if (saveToFile == null)
                    return false;
            }
            // m_File and the titles change before writing, so a failed write still leaves the
            // document bound to the new file.
            if (!asCopy) { // any save but copy...
                m_File = saveToFile;
                syncTitles();
            }
            String directory = saveToFile.getParent();
            if (directory == null)
                directory = ".";
            // The temp file is created in the target directory so the final rename stays within
            // one folder; File.createTempFile needs a name of at least three characters.
            File tempFile = File.createTempFile(saveToFile.getName(), m_FileType.getExtension(), new File(directory));
            FileOutputStream tempStream = null;
            try {
                tempStream = (FileOutputStream)Application.getLockedOutputStream(tempFile, false);
                try {
                    writeToStream((FileOutputStream) tempStream);
                } finally {
                    tempStream.flush();
                    Application.releaseOutputStream(tempStream);
                }
                // The stream on the current file is released before the target is deleted, so this
                // document's own open stream does not block the delete.
                if (!asCopy) {
                    if (m_Stream != null)
                        Application.releaseOutputStream(m_Stream);
                    m_Stream = null;
                }
                if (saveToFile.exists() && !asCopy) {
                    if (!saveToFile.delete())
                        throw new Exception("Failed to delete '" + saveToFile.getAbsolutePath() + "'");
                }
                if (!tempFile.renameTo(saveToFile))
                    throw new Exception("Failed to rename '" + tempFile.getAbsolutePath() + "' to '" + saveToFile.getAbsolutePath());
                // Only a non-copy save locks the new file again and adds it to the recent files.
                if (!asCopy) { // any save but copy...
                    m_Stream = Application.getLockedOutputStream(m_File, true);
                    m_Application.addRecentFiles(saveToFile.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure is rethrown with the temp file's path and the temp file is left on
                // disk.
                throw new Exception("Saving the file failed.\n\n" + "The original file was left untouched.\n\n" + "The failed attempt can be found at:\n" + tempFile.getAbsolutePath());
            }
            // A copy leaves the undo history and dirty state as they were.
            if (!asCopy)
                markNotDirty();
        }
        return true;
    }

    public boolean tryCloseWindow(DocumentWindow window) throws Exception {
        // Closing the last window closes the whole document, with its save prompt, and returns
        // false if that is refused; otherwise the window is only hidden and removed.
        if (m_Windows.size()==1  && !tryCloseDocument())
            return false;
        else {
            window.setVisible(false);
            removeWindow(window);
        }
        return true;
    }

    public boolean tryRevertDocument() throws Exception {
        // Only an explicit Yes continues. The document is marked clean so the final close does not
        // prompt, and detachFile releases the lock so openOldDocument can lock the same file
        // before this document closes.
        int confirm = confirmRevert();
        if (confirm != JOptionPane.YES_OPTION)
            return false;
        else {
            if (m_File == null || !m_File.exists() || m_Stream == null)
                throw new IllegalStateException("Document has nothing to revert to.");
            else {
                String file = m_File.getAbsolutePath();
                markNotDirty();
                detachFile();
                m_Application.openOldDocument(file,false);
                tryCloseDocument();
            }
        }
        return true;
    }

    public boolean tryCloseDocument() throws Exception {
        // Cancel or closing the prompt aborts, Yes saves and aborts if that save is cancelled, and
        // No discards the changes.
        if (isDirty()) {
            Frame window = getActiveWindow();
            if (window != null) window.toFront();
            int res = confirmSave();
            if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION) return false;
            if (res == JOptionPane.YES_OPTION) {
                if (!save(SaveOptions.SAVE))
                    return false;
            }
        }
        // Windows are taken from the head until the list is empty, since removeWindow changes the
        // list.
        while (m_Windows.size()>0) {
            DocumentWindow w = (DocumentWindow)m_Windows.getFirst();
            w.setVisible(false);
            removeWindow(w);
        }
        getApplication().removeDocument(this);
        // cleanUp runs both before and after the lock stream is released.
        cleanUp();
        if (m_Stream != null) {
            Application.releaseOutputStream(m_Stream);
        }
        m_Stream = null;
        cleanUp();
        return true;
    }

    public void cleanUp() {

    }

    public LinkedList<DocumentWindow> getWindows() {
        return m_Windows;
    }

    /**
     * Forwards to each window in list order.
     */
    public void updateFeedback() {
        Iterator i = m_Windows.iterator();
        while (i.hasNext()) {
            DocumentWindow window = (DocumentWindow)i.next();
            window.updateFeedback();
        }
    }

////////////////////////////////////////////////////////////////////////////////

    public Action getSaveAction() {
        return m_SaveAction;
    }    

    public Action getSaveAsAction() {
        return m_SaveAsAction;
    }    

    public Action getSaveCopyAction() {
        return m_SaveCopyAction;
    }    

    public Action getRevertAction() {
        return m_RevertAction;
    }    

    public Action getCloseAction() {
        return m_CloseAction;
    }    

    public Action getPrintAction() {
        return m_PrintAction;
    }    

    public Action getExitAction() {
        return m_ExitAction;
    }    

    public Action getCopyAction() {
        return m_CopyAction;
    }    

    public Action getCutAction() {
        return m_CutAction;
    }    

    public Action getPasteAction() {
        return m_PasteAction;
    }    

    public Action getDeleteAction() {
        return m_DeleteAction;
    }    

    public Action getUndoAction() {
        return m_UndoAction;
    }    

    public Action getRedoAction() {
        return m_RedoAction;
    }    

    public KeyStroke getNextWindowShortcut() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_LESS,Application.getMenuShortcutKeyMask());
    }
    public KeyStroke getSaveShortcut() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_S,Application.getMenuShortcutKeyMask());
    }
    public KeyStroke getCloseShortCut() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_W,Application.getMenuShortcutKeyMask());
    }
    public KeyStroke getPrintShortcut() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_P,Application.getMenuShortcutKeyMask());
    }
    public KeyStroke getUndoShortcut() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_Z,Application.getMenuShortcutKeyMask());
    }
    public KeyStroke getRedoShortcut() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_Y,Application.getMenuShortcutKeyMask());
    }
    public KeyStroke getCopyShortcut() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_C,Application.getMenuShortcutKeyMask());
    }
    public KeyStroke getCutShortcut() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_X,Application.getMenuShortcutKeyMask());
    }
    public KeyStroke getPasteShortcut() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_V,Application.getMenuShortcutKeyMask());
    }
    /**
     * Backspace on macOS and Delete elsewhere, both without modifiers.
     */
    public KeyStroke getDeleteShortcut() {
        if (Application.inMacOS())
            return KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0);
        return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0);
    }

////////////////////////////////////////////////////////////////////////////////

    void updateWindowsMenu(LinkedList<DocumentWindow> list) {
        // Every window gets the full list so each can build the same windows menu.
        for (DocumentWindow w : list)
            w.updateWindowsMenu(list);
    }

    /**
     * Dialogs go through the application with the parent from getParentComponentForDialogs, which
     * is null unless overridden.
     */
    public int showConfirmDialog(String message,String title,int type) {
        return m_Application.showConfirmDialog(getParentComponentForDialogs(),message, title, type);
    }

    public void showInfoMessage(String message,String title) {
        m_Application.showMessageDialog(getParentComponentForDialogs(),message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public void showErrorMessage(String message,String title) {
        m_Application.showMessageDialog(getParentComponentForDialogs(),message, title, JOptionPane.ERROR_MESSAGE);
    }

    public void showWarningMessage(String message,String title) {
        m_Application.showMessageDialog(getParentComponentForDialogs(),message, title, JOptionPane.WARNING_MESSAGE);
    }

    protected Component getParentComponentForDialogs() {
        return null;
    }

    /**
     * The selection's items are added first, then the application's.
     */
    public void addItemsToRightClick(JPopupMenu popupMenu) {
        getSelection().addItemsToRightClick(popupMenu);
        getApplication().addItemsToRightClick(popupMenu);
    }

    /**
     * Copy starts disabled and is re-enabled whenever the selection changes to non-empty; cut and
     * delete follow the same pattern.
     */
    protected Action createCopyAction() {
        final String name = "Copy";
        final Action action = new MenuAction("Copy",getCopyShortcut()) {
            {
                setEnabled(false);
            }
            public void actionPerformed(ActionEvent e) {
                performCopy(name);
            }
        };
        getSelection().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                action.setEnabled(!getSelection().isEmpty());
            }
        });
        return action;
    }
    protected Action createCutAction() {
        final String name = "Cut";
        final Action action = new MenuAction("Cut",getCutShortcut()) {
            {
                setEnabled(false);
            }
            public void actionPerformed(ActionEvent e) {
                performCut(name);
            }
        };
        getSelection().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                action.setEnabled(!getSelection().isEmpty());
            }
        });
        return action;
    }
    /**
     * Paste starts disabled and its enabled state is updated only when the clipboard reports a
     * flavor change, using canPaste.
     */
    protected Action createPasteAction() {
        final String name = "Paste";
        final Action action = new MenuAction("Paste",getPasteShortcut()) {
            {
                setEnabled(false);
            }
            public void actionPerformed(ActionEvent e) {
                performPaste(name);
            }
        };
        getClipboard().addFlavorListener(new FlavorListener() {
            public void flavorsChanged(FlavorEvent e) {
                action.setEnabled(canPaste(getClipboard().getAvailableDataFlavors()));
            }
        });
        return action;
    }
    protected Action createDeleteAction() {
        final String name = "Delete";
        final Action action = new MenuAction("Delete",getDeleteShortcut()) {
            {
                setEnabled(false);
            }
            public void actionPerformed(ActionEvent e) {
                performDelete(name);
            }
        };
        getSelection().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                action.setEnabled(!getSelection().isEmpty());
            }
        });
        return action;
    }


    /**
     * Does nothing when there is no transfer handler, which is the default because
     * createDataTransferHandler returns null.
     */
    public void performCopy(String actionName) {
        DataTransferHandler dth = getDataTransferHandler();
        if (dth != null)
            getClipboard().setContents(dth.createTransferable(null,null),null);
    }
    /**
     * Copies and then calls performDelete, both only when a transfer handler exists.
     */
    public void performCut(String actionName) {
        DataTransferHandler dth = getDataTransferHandler();
        if (dth != null) {
            getClipboard().setContents(dth.createTransferable(null,null),null);
            performDelete(actionName);
        }
    }
    /**
     * IOException and UnsupportedFlavorException are ignored, so a failed paste simply changes
     * nothing.
     */
    public void performPaste(String actionName) {
        DataTransferHandler dth = getDataTransferHandler();
        if (dth != null)
            try {
                dth.importData(getClipboard().getContents(null),null,null);
            } catch (IOException e) {
            } catch (UnsupportedFlavorException e) {
            }
    }
    /**
     * Returns false when there is no transfer handler.
     */
    public boolean canPaste(DataFlavor []flavors) {
        DataTransferHandler dth = getDataTransferHandler();
        if (dth != null)
            return dth.canImport(null,flavors);
        return false;
    }
    /**
     * Empty hook, so delete and the delete part of cut do nothing unless a subclass overrides
     * this.
     */
    protected void performDelete(String actionName) {
    }

    public Clipboard getClipboard() {
        return m_Clipboard;
    }

    /**
     * Called from the base constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected Selection createSelection() {
        return new SimpleSelection();
    }

    public DataTransferHandler createDataTransferHandler() {
        return null;
    }

    public DataTransferHandler getDataTransferHandler() {
        return m_TransferHandler;
    }

    /**
     * Called from initialize before the paste action attaches its flavor listener.
     */
    protected Clipboard createClipboard() {
        return new ProxyClipboard();
    }

    /**
     * markDirty makes the plain SAVE pass its dirty check, and since m_File is set, no chooser
     * opens.
     */
    public void saveToFile(File file) throws Exception {
        m_File = file;
        markDirty();
        save(Document.SaveOptions.SAVE);

    }
}
