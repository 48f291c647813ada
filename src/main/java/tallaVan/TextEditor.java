/*
 * Runs a modal editor for a TextPrimitive's styled text, horizontal and vertical anchoring and
 * justification. edit loads the primitive's document into an RTF-kit JTextPane, sets the toolbar
 * from the primitive, calls showDialog, then trims a trailing newline and writes the document and
 * settings back before marking the draft dirty. Toolbar controls build small attribute sets and
 * route them through setAttributeSet. The caret listener runs showAttributes to mirror the caret's
 * attributes into the controls, with m_SkipUpdate stopping that mirroring from restyling text.
 * m_Start/m_Finish keep the selection across focus changes, and an UndoManager fed by an Undoer
 * listener tracks edits to whichever document is current.
 */
package tallaVan;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Variable;

import tallaVan.e2.TextPrimitive;
import tallaVan.icons.Icons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Modal rich text editor for the styled text, anchoring and justification of a
 * TextPrimitive.
 */

public class TextEditor extends ModalDialog
{
	/**
	 * Draft that owns the dialog; it supplies the Edit menu shortcuts and receives markDirty after
	 * each edit.
	 */
	private DraftDocument m_Document;

	private JComboBox m_HorizontalAnchorComboBox;
	private JComboBox m_VerticalAnchorComboBox;

	private JTextPane m_EditorPane;
	private RTFEditorKit m_ToolKit;
	private DefaultStyledDocument m_StyledDoc;
	private JPanel m_Toolbar;
	private JComboBox m_Fonts;

	private JComboBox m_FontSizes;
	private SmallToggleButton m_LeftJustify;
	private SmallToggleButton m_RightJustify;

	private SmallToggleButton m_Bold;
	private SmallToggleButton m_Italic;

	private SmallToggleButton m_Multiline;
	private String m_FontName = "";
	private int m_FontSize = 0;
	/**
	 * True only while showAttributes updates the controls; setAttributeSet returns at once while
	 * it is set.
	 */
	private boolean m_SkipUpdate;

	/**
	 * Saved selection bounds, -1 until edit or setSelection sets them; focusLost refreshes them,
	 * focusGained restores them, and setAttributeSet uses them whenever the pane lacks focus.
	 */
	private int m_Start = -1;
	private int m_Finish = -1;

	/**
	 * Shared undo history; each new Undoer calls die on it and refreshes the Undo/Redo actions
	 * before listening to a document.
	 */
	private UndoManager m_Undo = new UndoManager();
	private Undoer m_Undoer;
	private Action m_UndoAction;
	private Action m_RedoAction;
	private String[] m_FontNames;
	private String[] m_FontSizeAsStrings;
	private JScrollPane m_ScrollPane;
	/**
	 * Holds the primitive being edited and is registered with the draft as variable
	 * TEXTEDIT_LASTITEM.
	 */
	private Variable m_TextPrimitive;
	/**
	 * Justification read from and written back to the primitive; the toolbar buttons change only
	 * this value and their own state, never the document's paragraph attributes.
	 */
	private int m_Justification;

	public TextPrimitive getTextPrimitive()
	{
		return (TextPrimitive) m_TextPrimitive.getValue();
	}

	public void setTextPrimitive(TextPrimitive tp)
	{
		m_TextPrimitive.setValue(tp);
	}

	// Removes a trailing newline from the document
	private void trimEnd(StyledDocument d)
	{
		try
		{
			// With "ab\n" (length 3) this reads offset 2 and removes the newline; an empty
			// document asks for offset -1, which throws and lands in the catch below.
			int end = d.getLength();
			String t = d.getText(end - 1, 1);
			if (t.equals("\n"))
				d.remove(end - 1, 1);
		}
		catch (BadLocationException e)
		{
			// empty document: nothing to trim
		}
	}

	private void updateJustificationButtons()
	{
		// Any other value, such as centre alignment, leaves both buttons cleared.
		m_LeftJustify.setSelected(m_Justification == StyleConstants.ALIGN_LEFT);
		m_RightJustify.setSelected(m_Justification == StyleConstants.ALIGN_RIGHT);
	}

	private void debugDump(DefaultStyledDocument document)
	{
		System.out.println("debugDump");
		try
		{
			String s = document.getText(0, document.getLength());
			for (int i = 0; i < s.length(); i++)
			{
				char ch = s.charAt(i);
				System.out.println((ch < 32 ? ' ' : ch) + " " + ((int) ch));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void edit(TextPrimitive tp)
	{
		m_TextPrimitive.setValue(tp);

		// The same document object is passed back to setStyledDocument after the dialog closes.
		DefaultStyledDocument styledDocument = tp.getStyledDocument();
		setDocument(styledDocument);

		// Anchoring values are used directly as combo indices, so they must lie in 0..2
		// horizontally and 0..7 vertically, in the order the lists are built in createMenuBar.
		m_HorizontalAnchorComboBox.setSelectedIndex(tp.getHorizontalAnchoring());
		m_VerticalAnchorComboBox.setSelectedIndex(tp.getVerticalAnchoring());
		m_Justification = tp.getJustification();
		updateJustificationButtons();

		// Preselects the whole text so focusGained selects it when the pane first gets focus, e.g.
		// a 5-character text gives 0..5.
		m_Start = 0;
		m_Finish = styledDocument.getLength();

		// Queued with invokeLater so the focus request runs from the event queue, after this call
		// has gone on to showDialog.
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				m_EditorPane.requestFocusInWindow();
			}});
		
		showDialog();

		// No check on how the dialog was closed is made here: the trimmed document and the control
		// values are written back, and the draft marked dirty, every time showDialog returns.
		trimEnd(styledDocument);
		tp.setStyledDocument(styledDocument);
		tp.setHorizontalAnchoring(m_HorizontalAnchorComboBox.getSelectedIndex());
		tp.setVerticalAnchoring(m_VerticalAnchorComboBox.getSelectedIndex());
		tp.setJustification(m_Justification);
		
		m_Document.markDirty("Edit Text");
	}

	public TextEditor(DraftDocument _draftDocument)
	{
		super(_draftDocument, "Text Editor");

		m_Document = _draftDocument;
		m_Document.addVariable(null,"TEXTEDIT_LASTITEM",m_TextPrimitive = new Variable());

		m_EditorPane = new JTextPane();
		m_ToolKit = new RTFEditorKit();
		m_EditorPane.setEditorKit(m_ToolKit);

		// Starts with an empty document so the listeners and showAttributes(0) have something to
		// read before edit swaps in the primitive's document through setDocument.
		m_StyledDoc = new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
		m_EditorPane.setDocument(m_StyledDoc);

		// Must run before the panel is assembled, because createMenuBar is what creates m_Toolbar.
		JMenuBar menuBar = createMenuBar();

		m_ScrollPane = new JScrollPane(m_EditorPane);
		m_ScrollPane.setPreferredSize(new Dimension(400, 200));

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(m_ScrollPane, BorderLayout.CENTER);
		panel.add(m_Toolbar, BorderLayout.NORTH);

		setContent(panel);
		setJMenuBar(menuBar);

		// The Undoer constructor calls updateUndo, which needs m_UndoAction and m_RedoAction, so
		// this must follow createMenuBar.
		m_Undoer = new Undoer();
		m_StyledDoc.addUndoableEditListener(m_Undoer);

		m_ScrollPane.requestFocusInWindow();

		// ----------------------------------------------------------------------
		// Event listeners
		// ----------------------------------------------------------------------
		CaretListener lst = new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				// Each caret move refreshes the toolbar from the character run at the new dot.
				showAttributes(e.getDot());
			}
		};
		m_EditorPane.addCaretListener(lst);

		// Restore the selection on focus-in, save it on focus-out
		FocusListener flst = new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				if (m_Start >= 0 && m_Finish >= 0)
				{
					// If the caret already sits at m_Start, the selection is rebuilt with the
					// anchor at m_Finish and the caret at m_Start, keeping a backward selection
					// backward; otherwise it is selected forward.
					if (m_EditorPane.getCaretPosition() == m_Start)
					{
						m_EditorPane.setCaretPosition(m_Finish);
						m_EditorPane.moveCaretPosition(m_Start);
					}
					else
					{
						m_EditorPane.select(m_Start, m_Finish);
					}
				}
			}

			public void focusLost(FocusEvent e)
			{
				// Saved before a toolbar control takes focus, so setAttributeSet can still apply
				// to this range.
				m_Start = m_EditorPane.getSelectionStart();
				m_Finish = m_EditorPane.getSelectionEnd();
			}
		};
		m_EditorPane.addFocusListener(flst);

		// Syncs the controls from the placeholder document's attributes at offset 0.
		showAttributes(0);
		showStyles();
		m_ScrollPane.requestFocusInWindow();
	}

	private void insertNewLine()
    {
        try
        {
            // Replaces the selection with a newline: for 3..7 it removes 4 characters then inserts
            // at 3; with no selection it removes nothing.
            int start = m_EditorPane.getSelectionStart();
            int finish = m_EditorPane.getSelectionEnd();
            m_StyledDoc.remove(start, finish-start);
            m_StyledDoc.insertString(start, "\n", null);
        }
        catch (BadLocationException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Besides the Edit menu, builds every toolbar control into fields and fills m_Toolbar; only
     * the menu bar is returned.
     */
    private JMenuBar createMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		m_Toolbar = PartFactory.createHorizontalBox();
		m_Toolbar.setFocusable(false);

		// ------------------------------------------------------------------------
		// Edit menu
		// ------------------------------------------------------------------------

		JMenu mEdit = new JMenu("Edit");
		mEdit.setMnemonic('e');
		Action action = new AbstractAction("Copy", new ImageIcon("edit_copy.gif"))
		{
			public void actionPerformed(ActionEvent e)
			{
				m_EditorPane.copy();
			}
		};
		JMenuItem item = mEdit.add(action);
		// Accelerators come from the draft document rather than being fixed here.
		item.setAccelerator(m_Document.getCopyShortcut());

		action = new AbstractAction("Cut", new ImageIcon("edit_cut.gif"))
		{
			public void actionPerformed(ActionEvent e)
			{
				m_EditorPane.cut();
			}
		};
		item = mEdit.add(action);
		item.setAccelerator(m_Document.getCutShortcut());

		action = new AbstractAction("Paste", new ImageIcon("edit_paste.gif"))
		{
			public void actionPerformed(ActionEvent e)
			{
				m_EditorPane.paste();
			}
		};
		item = mEdit.add(action);
		item.setMnemonic('p');
		item.setAccelerator(m_Document.getPasteShortcut());

		mEdit.add(new JSeparator());

		m_UndoAction = new AbstractAction("Undo", new ImageIcon("edit_undo.gif"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// A failure is printed and swallowed; updateUndo runs either way so the action
				// names and enabled states follow the manager.
				try
				{
					m_Undo.undo();
				}
				catch (CannotUndoException ex)
				{
					System.err.println("Unable to undo: " + ex);
				}
				updateUndo();
			}
		};
		item = mEdit.add(m_UndoAction);
		item.setAccelerator(m_Document.getUndoShortcut());

		m_RedoAction = new AbstractAction("Redo", new ImageIcon("edit_redo.gif"))
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					m_Undo.redo();
				}
				catch (CannotRedoException ex)
				{
					System.err.println("Unable to redo: " + ex);
				}
				updateUndo();
			}
		};
		item = mEdit.add(m_RedoAction);
		item.setAccelerator(m_Document.getRedoShortcut());

		mEdit.add(new JSeparator());

		menuBar.add(mEdit);

		// ------------------------------------------------------------------------
		// end of Edit Menu
		// ------------------------------------------------------------------------

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// The installed font families feed the editable font combo.
		m_FontNames = ge.getAvailableFontFamilyNames();

		// ------------------------------------------------------------------------
		// Toolbar
		// ------------------------------------------------------------------------
		
		// Multi-line text
		
		ImageIcon multilineIcon = new ImageIcon(Icons.clss.getResource("multiline.gif"));
		m_Multiline = new SmallToggleButton(false, multilineIcon, multilineIcon, "Multiline entry");
		m_Multiline.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			}
		});
		m_Toolbar.add(m_Multiline);

		// Font names

		m_Fonts = new JComboBox(m_FontNames);
		m_Fonts.setMaximumSize(m_Fonts.getPreferredSize());
		m_Fonts.setEditable(true);

		ActionListener lst = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Because the combo is editable, a typed name is applied as it stands, even if it
				// is not in the installed list; grabFocus then returns focus to the pane.
				m_FontName = m_Fonts.getSelectedItem().toString();
				MutableAttributeSet attr = new SimpleAttributeSet();
				StyleConstants.setFontFamily(attr, m_FontName);
				setAttributeSet(attr);
				m_EditorPane.grabFocus();
			}
		};
		m_Fonts.addActionListener(lst);
		m_Toolbar.add(m_Fonts);

		// Font Sizes

		m_FontSizeAsStrings = new String[] { "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };
		m_FontSizes = new JComboBox(m_FontSizeAsStrings);
		m_FontSizes.setMaximumSize(m_FontSizes.getPreferredSize());
		m_FontSizes.setEditable(true);

		lst = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A typed size that is not an integer, e.g. "12.5", ends the handler with nothing
				// applied; "13" applies a 13-point size and caches it in m_FontSize.
				int fontSize = 0;
				try
				{
					fontSize = Integer.parseInt(m_FontSizes.getSelectedItem().toString());
				}
				catch (NumberFormatException ex)
				{
					return;
				}

				m_FontSize = fontSize;
				MutableAttributeSet attr = new SimpleAttributeSet();
				StyleConstants.setFontSize(attr, fontSize);
				setAttributeSet(attr);
				m_EditorPane.grabFocus();
			}
		};

		m_FontSizes.addActionListener(lst);
		m_Toolbar.add(m_FontSizes);

		// Font styles (bold & italic)

		ImageIcon boldIcon = new ImageIcon(Icons.clss.getResource("bold.gif"));
		m_Bold = new SmallToggleButton(false, boldIcon, boldIcon, "Bold font");
		lst = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MutableAttributeSet attr = new SimpleAttributeSet();
				// Reads the toggle's state after the click, so the range gets bold set to the
				// button's new value.
				StyleConstants.setBold(attr, m_Bold.isSelected());
				setAttributeSet(attr);
				m_EditorPane.grabFocus();
			}
		};
		m_Bold.addActionListener(lst);
		m_Toolbar.add(m_Bold);

		ImageIcon italicIcon = new ImageIcon(Icons.clss.getResource("italic.gif"));
		m_Italic = new SmallToggleButton(false, italicIcon, italicIcon, "Italic font");
		lst = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MutableAttributeSet attr = new SimpleAttributeSet();
				StyleConstants.setItalic(attr, m_Italic.isSelected());
				setAttributeSet(attr);
				m_EditorPane.grabFocus();
			}
		};
		m_Italic.addActionListener(lst);
		m_Toolbar.add(m_Italic);

		// The index of each entry is the horizontal anchoring value stored in the primitive.
		m_HorizontalAnchorComboBox = new JComboBox(new String[] { "Left", "Center", "Right" });
		m_Toolbar.add(m_HorizontalAnchorComboBox);

		// Likewise for vertical anchoring: eight entries, indices 0..7.
		m_VerticalAnchorComboBox = new JComboBox(new String[] { "First Ascender", "First Baseline", "First Descender", "Center", "Last Ascender",
				"Last Baseline", "Last Descender", "Caps Center" });
		m_Toolbar.add(m_VerticalAnchorComboBox);
		
		ImageIcon leftJustifyIcon = new ImageIcon(Icons.clss.getResource("leftjustify.gif"));
		m_LeftJustify = new SmallToggleButton(false, leftJustifyIcon,leftJustifyIcon, "Left justify");		
		m_Toolbar.add(m_LeftJustify);

		ImageIcon rightJustifyIcon = new ImageIcon(Icons.clss.getResource("rightjustify.gif"));
		m_RightJustify = new SmallToggleButton(false, rightJustifyIcon, rightJustifyIcon, "Right justify");
		m_Toolbar.add(m_RightJustify);
		
		// The value reaches the primitive only when edit writes it back after the dialog closes.
		m_RightJustify.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_Justification = StyleConstants.ALIGN_RIGHT;
				updateJustificationButtons();
			}});

		m_LeftJustify.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_Justification = StyleConstants.ALIGN_LEFT;
				updateJustificationButtons();
			}});
		
        // Enter key
        // --------------------------------
        // In multiline mode, inserts a newline; otherwise closes the dialog.

        KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false);
        // Bound to plain Enter in the pane's focused input map, taking precedence over the pane's
        // default Enter handling; the action object also serves as its own action-map key.
        Action tempActionListener = new AbstractAction()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if (m_Multiline.isSelected())
                    insertNewLine();
                else
                    closeDialog();
            }
        };
        m_EditorPane.getInputMap().put(enterKeyStroke, tempActionListener);
        m_EditorPane.getActionMap().put(tempActionListener, tempActionListener);

		m_HorizontalAnchorComboBox.setToolTipText(ToolTips.getToolTip("texthorizontalanchoring"));
		m_VerticalAnchorComboBox.setToolTipText(ToolTips.getToolTip("textverticalanchoring"));
		m_Fonts.setToolTipText(ToolTips.getToolTip("textfontsize"));
		m_FontSizes.setToolTipText(ToolTips.getToolTip("textsize"));
		m_Bold.setToolTipText(ToolTips.getToolTip("textstylebold"));
		m_Italic.setToolTipText(ToolTips.getToolTip("textstyleitalics"));
		m_Multiline.setToolTipText(ToolTips.getToolTip("multiline"));
		m_LeftJustify.setToolTipText(ToolTips.getToolTip("leftjustify"));
		m_RightJustify.setToolTipText(ToolTips.getToolTip("rightjustify"));
		
		return menuBar;
	}

	/**
	 * Updates the font controls on the toolbar to reflect the attributes at the caret.
	 */
	protected void showAttributes(int p)
	{
		// setSelectedItem on the combos fires their action listeners, which call setAttributeSet;
		// the flag makes those calls return without restyling text.
		m_SkipUpdate = true;
		AttributeSet a = m_StyledDoc.getCharacterElement(p).getAttributes();

		String name = StyleConstants.getFontFamily(a);
		// Controls change only when the value differs from the cached one, e.g. moving the caret
		// within 12-point text leaves the size combo untouched.
		if (!m_FontName.equals(name))
		{
			m_FontName = name;
			m_Fonts.setSelectedItem(name);
		}

		int size = StyleConstants.getFontSize(a);
		if (m_FontSize != size)
		{
			m_FontSize = size;
			m_FontSizes.setSelectedItem(Integer.toString(m_FontSize));
		}
		boolean bold = StyleConstants.isBold(a);
		if (bold != m_Bold.isSelected())
		{
			m_Bold.setSelected(bold);
		}

		boolean italic = StyleConstants.isItalic(a);
		if (italic != m_Italic.isSelected())
		{
			m_Italic.setSelected(italic);
		}

		m_SkipUpdate = false;
	}

	protected void setAttributeSet(AttributeSet attr)
	{
		setAttributeSet(attr, false);
	}

	protected void setAttributeSet(AttributeSet attr, boolean setParagraphAttributes)
	{
		if (m_SkipUpdate)
			return;

		int start = m_EditorPane.getSelectionStart();
		int finish = m_EditorPane.getSelectionEnd();

		// When a toolbar control holds focus, the pane's live selection is not used and the bounds
		// saved by focusLost are used instead.
		if (!m_EditorPane.hasFocus())
		{
			start = m_Start;
			finish = m_Finish;
		}

		if (setParagraphAttributes)
		{
			// With replace false the attributes merge into the existing ones; even an empty range
			// affects the paragraph containing start.
			m_StyledDoc.setParagraphAttributes(start, finish - start, attr, false);
		}
		else if (start != finish)
		{
			// Merging keeps other attributes, so setting bold leaves family and size as they were.
			m_StyledDoc.setCharacterAttributes(start, finish - start, attr, false);
		}
		else
		{
			// With no selection, the attributes go into the kit's input attributes and affect only
			// text typed next at the caret.
			MutableAttributeSet inputAttributes = m_ToolKit.getInputAttributes();
			inputAttributes.addAttributes(attr);
		}
	}

	protected void showStyles()
	{
	}

	protected void updateUndo()
	{
		// While enabled, each action is labelled with the manager's presentation name; otherwise
		// it falls back to plain Undo or Redo.
		if (m_Undo.canUndo())
		{
			m_UndoAction.setEnabled(true);
			m_UndoAction.putValue(Action.NAME, m_Undo.getUndoPresentationName());
		}
		else
		{
			m_UndoAction.setEnabled(false);
			m_UndoAction.putValue(Action.NAME, "Undo");
		}
		if (m_Undo.canRedo())
		{
			m_RedoAction.setEnabled(true);
			m_RedoAction.putValue(Action.NAME, m_Undo.getRedoPresentationName());
		}
		else
		{
			m_RedoAction.setEnabled(false);
			m_RedoAction.putValue(Action.NAME, "Redo");
		}
	}

	public void setDocument(DefaultStyledDocument doc)
	{
		// Moves the listener off the old document; the fresh Undoer calls die on the shared
		// manager and refreshes the actions for the new document.
		if (m_Undoer != null)
			m_StyledDoc.removeUndoableEditListener(m_Undoer);
		m_StyledDoc = doc;
		m_EditorPane.setDocument(m_StyledDoc);
		m_Undoer = new Undoer();
		m_StyledDoc.addUndoableEditListener(m_Undoer);
	}

	public DefaultStyledDocument getStyledDocument()
	{
		return m_StyledDoc;
	}

	public JTextPane getTextPane()
	{
		return m_EditorPane;
	}

	public void setSelection(int xStart, int xFinish, boolean moveUp)
	{
		// moveUp leaves the caret at xStart with the anchor at xFinish, matching the backward case
		// in focusGained.
		if (moveUp)
		{
			m_EditorPane.setCaretPosition(xFinish);
			m_EditorPane.moveCaretPosition(xStart);
		}
		else
			m_EditorPane.select(xStart, xFinish);

		// Bounds are read back from the pane, so m_Start is never greater than m_Finish.
		m_Start = m_EditorPane.getSelectionStart();
		m_Finish = m_EditorPane.getSelectionEnd();
	}

	/**
	 * Inner listener sharing the dialog's m_Undo; each document edit is appended to it and the
	 * Undo/Redo actions refreshed.
	 */
	class Undoer implements UndoableEditListener
	{
		public Undoer()
		{
			m_Undo.die();
			updateUndo();
		}

		public void undoableEditHappened(UndoableEditEvent e)
		{
			e.getEdit();
			m_Undo.addEdit(e.getEdit());
			updateUndo();
		}
	}
}
