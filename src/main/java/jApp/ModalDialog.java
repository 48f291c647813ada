package jApp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A container that represents a modal dialog box. A modal dialog box is one
 * that takes over all input from the user until it is closed (normally by
 * pressing OK or Cancel). Such dialogs are typically used for configuration
 * where "cancel" is an option.
 */
public class ModalDialog {

  /** The return value for OK */
  public static final int OK_OPTION = JOptionPane.YES_OPTION;

  /** The return value for Cancel */
  public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;

  /** The value for 'use the component's default value' */
  public static final int DEFAULT_OPTION = -1;

  /** Indicates dialog was closed, not by hitting a button */
  public static final int CLOSED_OPTION = -1;

  /**
   * YES_OPTION shares OK's value, so code testing for OK_OPTION also accepts a YES answer.
   */
  public static final int YES_OPTION = OK_OPTION;
  /**
   * This gives 1, the same as JOptionPane.NO_OPTION, and it is distinct from CANCEL_OPTION (2),
   * DEFAULT_OPTION and CLOSED_OPTION (both -1).
   */
  public static final int NO_OPTION = YES_OPTION + 1;

  /** Set to activate debugging println */
  private boolean DEBUG_VARIABLES = false;

  /**
   * The result of the most recently closed dialog box
   */
  private int m_ReturnValue = DEFAULT_OPTION;

  /**
   * The topmost dialog box that is currently open. Together with
   * m_SavedDialog this forms a stack of the open dialogs.
   */
  private static ModalDialog m_TopModalDialog = null;

  /**
   * The dialog that was on top when this one was opened. This variable
   * remembers which one this was as we push and pop through the stack.
   */
  private ModalDialog m_SavedDialog;

  /**
   * This hash table stores the current variable contents so that they can be
   * restored if the dialog is cancelled.
   */
  private HashMap m_SavedVariables;

  /**
   * The button that is triggered when the user hits ENTER, or null if there is
   * no default.
   */
  private JButton m_DefaultButton;

  /**
   * The document that contains this dialog
   */
  private Document m_Document;

  /**
   * The title of the dialog box
   */
  private String m_Title;

  /**
   * The Swing dialog box
   */
  private JDialog m_Dialog;

  /**
   * The main body content of the dialog
   */
  private JComponent m_Content;

  /**
   * The menu bar used for the dialog, or null
   */
  private JMenuBar m_MenuBar;

  /**
   * Sets the return value from the dialog box.
   */
  protected void setReturnValue(int value) {
    m_ReturnValue = value;
  }

  /**
   * Gets the return value from the dialog box, e.g. OK_OPTION or
   * CANCEL_OPTION. This is valid only after a modal call to showDialog.
   */
  public int getReturnValue() {
    return m_ReturnValue;
  }

  /**
   * Create a new modal dialog.
   * 
   * @param doc
   *        the document that contains this dialog
   * @param title
   *        the title of the window
   */
  public ModalDialog(Document doc, String title) {
    m_Title = title;
    m_Document = doc;
    m_ReturnValue = DEFAULT_OPTION;
  }

  /**
   * Restore values in saved variables
   */
  private void restoreVariables() {
    // Only valid while the dialog is open; onClose nulls the map afterwards. Each saved variable
    // gets back the value it had when it was first saved in this opening.
    Set keys = m_SavedVariables.keySet();
    for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
      Variable variable = (Variable) iterator.next();
      Object value = m_SavedVariables.get(variable);
      if (DEBUG_VARIABLES) {
        System.out.println("restore variable=" + variable.toString() + " value=" + value.toString());
      }
      variable.setValue(value);
    }
  }

  /**
   * Saves the current value of the variable in the saved variables list so that
   * if the dialog is cancelled, the variable can be restored to its previous
   * value.
   * 
   * @param variable
   *        is the variable to insert
   */
  void saveVariableValue(Variable variable) {
    try {
      // Outside an open dialog the map is null, so changes are not recorded and a cancel will not
      // undo them.
      if (m_SavedVariables != null) {
        // Keep only the first value seen per variable, so a cancel returns it to its value from
        // before the dialog changed it, not to an intermediate one.
        if (!m_SavedVariables.containsKey(variable)) {
          m_SavedVariables.put(variable, variable.getValue());
          if (DEBUG_VARIABLES) {
            System.out.println("save variable=" + variable.toString() + " value=" + variable.getValue().toString());
          }
        }
      }
    }
    catch (Exception e) {
      // A failure here is logged and ignored so that editing a variable never aborts; that
      // variable will not be restored on cancel.
      System.err.println("Ignoring this exception:");
      e.printStackTrace();
      if (variable != null) {
        System.err.println("variable was = " + variable.toString() + " value=" + variable.getValue().toString());
      }
      else {
        System.err.println("variable was null");
      }
    }
  }

  /**
   * Retrieves the topmost modal dialog that is open, or null if there is none.
   */
  static ModalDialog getTopModalDialog() {
    return m_TopModalDialog;
  }

  /**
   * Returns an OK/Cancel panel for a modal dialog. This is generally passed to
   * setContent as part of creating a dialog. The default button is OK.
   */
  public static JPanel createOkCancelPanel(final ModalDialog dialog) {
    return createOkCancelPanel(dialog, false);
  }

  /**
   * Returns an OK/Cancel panel for a modal dialog. This is generally passed to
   * setContent as part of creating a dialog.
   */
  public static JPanel createOkCancelPanel(final ModalDialog dialog, boolean defaultToCancel) {
    JPanel okbox = PartFactory.createHorizontalBox();
    okbox.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    okbox.add(Box.createHorizontalGlue());
    JButton ok = new JButton(new AbstractAction("OK") {
      public void actionPerformed(ActionEvent e) {
        dialog.m_ReturnValue = OK_OPTION;
        dialog.closeDialog();
      }
    });
    okbox.add(ok);
    okbox.add(Box.createRigidArea(new Dimension(8, 8)));
    JButton cancel = new JButton(new AbstractAction("Cancel") {
      public void actionPerformed(ActionEvent e) {
        dialog.m_ReturnValue = CANCEL_OPTION;
        dialog.closeDialog();
      }
    });
    okbox.add(cancel);
    okbox.add(Box.createHorizontalGlue());
    // Pin the maximum height to the preferred height so a vertical box layout stretches the button
    // row only horizontally.
    Dimension ps = new Dimension(okbox.getPreferredSize());
    Dimension ms = new Dimension(okbox.getMaximumSize());
    ms.height = ps.height;
    okbox.setMaximumSize(ms);
    // Only recorded here; onOpen installs it on the root pane, because the JDialog may not exist
    // yet.
    dialog.m_DefaultButton = defaultToCancel ? cancel : ok;
    return okbox;
  }

  /**
   * Returns an OK panel for a modal dialog. This is generally passed to
   * setContent as part of creating a dialog.
   */
  public static JPanel createOkPanel(final ModalDialog dialog) {
    JPanel okbox = PartFactory.createHorizontalBox();
    okbox.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    okbox.add(Box.createHorizontalGlue());
    JButton ok = new JButton(new AbstractAction("OK") {
      public void actionPerformed(ActionEvent e) {
        dialog.m_ReturnValue = OK_OPTION;
        dialog.closeDialog();
      }
    });
    okbox.add(ok);
    okbox.add(Box.createHorizontalGlue());
    Dimension ps = new Dimension(okbox.getPreferredSize());
    Dimension ms = new Dimension(okbox.getMaximumSize());
    ms.height = ps.height;
    okbox.setMaximumSize(ms);
    dialog.m_DefaultButton = ok;
    return okbox;
  }

  private void onOpen() {
    // Push this dialog onto the static stack of open dialogs; onClose pops it by restoring the
    // saved one.
    m_SavedDialog = m_TopModalDialog;
    m_TopModalDialog = this;
    // A fresh map on every opening, so values saved during an earlier opening are never restored
    // by a later cancel.
    m_SavedVariables = new HashMap();
    if (m_DefaultButton != null) m_Dialog.getRootPane().setDefaultButton(m_DefaultButton);
  }

  private void onClose() {
    m_TopModalDialog = m_SavedDialog;
    // Anything but OK, including CLOSED_OPTION from the window's close box, undoes the variable
    // changes. Only OK marks the document dirty.
    if (m_ReturnValue != OK_OPTION) {
      restoreVariables();
    }
    else if (m_Document != null) m_Document.markDirty();
    // Later saveVariableValue calls are ignored until the next onOpen.
    m_SavedVariables = null;
  }

  /**
   * Closes the dialog without checking the contents. This can be called from
   * within the content to close the dialog, but you generally should be trying
   * to use the OK/Cancel buttons rather than using this call.
   */
  public void closeDialog() {
    // Hiding ends the blocking setVisible(true) in showDialog; this runs on the event thread, so
    // onClose completes before showDialog returns.
    m_Dialog.setVisible(false);
    onClose();
  }

  /**
   * Sets the main panel of the dialog.
   */
  public void setContent(JComponent comp) {
    m_Content = comp;
  }

  /**
   * Sets the menu bar for the dialog. This only has an effect if it is done
   * before the dialog is shown for the first time.
   */
  public void setJMenuBar(JMenuBar mbar) {
    m_MenuBar = mbar;
  }

  /**
   * Displays the modal dialog over the document's active window. This only
   * works if you've set the content first.
   */
  public int showDialog() {
    return showDialog(m_Document.getActiveWindow());
  }

  /**
   * Displays the modal dialog over the given frame. This only works if you've
   * set the content first, e.g. with <code><pre>
   *    setContent(new JScrollPane(ptable));
   * 
   * </pre></code>
   */
  public int showDialog(Frame parent) {
    // The Swing dialog is built once. Parent, title, menu bar and content are fixed by the first
    // call, and later calls reuse it.
    if (m_Dialog == null) {
      m_Dialog = new JDialog(parent, m_Title, true);
      m_Dialog.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          closeDialog();
        }
      });
      if (m_MenuBar != null) m_Dialog.setJMenuBar(m_MenuBar);
      m_Dialog.getContentPane().add(m_Content);
      m_Dialog.pack();
      Application.centerWindow(m_Dialog);
    }
    // Must run before setVisible, which blocks until the modal dialog is hidden.
    onOpen();
    // Preset so that closing the window without a button reports CLOSED_OPTION; the button actions
    // overwrite it.
    m_ReturnValue = CLOSED_OPTION;
    m_Dialog.setVisible(true);
    return getReturnValue();
  }

  /**
   * A proxy for the same function on the application class.
   */
  public int showConfirmDialog(Component component, String message, String title, int type) {
    // The message box is parented to this dialog so it appears above it; m_Dialog is null until
    // the first showDialog.
    return m_Document.getApplication().showConfirmDialog(m_Dialog, message, title, type);
  }

  /**
   * A proxy for the same function on the application class.
   * 
   * @see JOptionPane
   */
  public void showInfoMessage(String message, String title) {
    m_Document.getApplication().showConfirmDialog(m_Dialog, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * A proxy for the same function on the application class.
   * 
   * @see JOptionPane
   */
  public void showErrorMessage(String message, String title) {
    m_Document.getApplication().showConfirmDialog(m_Dialog, message, title, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * A proxy for the same function on the application class.
   * 
   * @see JOptionPane
   */
  public void showWarningMessage(String message, String title) {
    m_Document.getApplication().showConfirmDialog(m_Dialog, message, title, JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Gets the document that contains this dialog.
   */
  public Document getDocument() {
    return m_Document;
  }
}
