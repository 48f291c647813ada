/*
 * Dialog that edits a list of background images held in a Variable, through a two-column table
 * model that reads the list directly: file name and visibility. Add, Remove and cell edits change
 * the list in place and call changed, which marks the document dirty and regenerates it.
 * Reposition stores the selected image, closes the dialog with a special return value, and
 * showDialog then starts the rule solver's reposition action once the dialog is closed.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Variable;

import tallaVan.DraftDocument;
import tallaVan.e2.BackGroundImage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Settings > Background Images...: the images drawn under the drawing. An image
 * is placed with "Reposition", which maps two of its points onto two drawing points.
 */
public final class BackGroundImagesDialog extends ModalDialog
{
	/**
	 * Return value set by the Reposition button, so that showDialog can tell this way of closing
	 * from the others.
	 */
	private static final int REPOSITION = 12346;

	/** The LinkedList of BackGroundImage; the drawing file keeps it in its own section. */
	public Variable backGroundImages = new Variable(new LinkedList<BackGroundImage>());

	/** The image the reposition tool moves. */
	public BackGroundImage selectedBackGroundImage;

	private DraftDocument document;

	private TableModel m_Model = new TableModel();

	private JTable table;

	private class TableModel extends ColumnsTableModel
	{
		TableModel()
		{
			super(new String[] { "Image File", "Visible" },
					new Class[] { String.class, Boolean.class });
		}

		/**
		 * Swaps the images in the list itself, not only the rows shown in the table.
		 */
		public void swapRows(int i, int j)
		{
			Collections.swap(getImages(), i, j);
			changed();
		}

		public int getRowCount()
		{
			return getImages().size();
		}

		public Object getValueAt(int row, int col)
		{
			BackGroundImage image = getImages().get(row);
			return col == 0 ? image.getFileName() : Boolean.valueOf(image.isVisible());
		}

		public void setValueAt(Object value, int row, int col)
		{
			BackGroundImage image = getImages().get(row);
			if (col == 0)
				image.setFileName((String) value);
			else
				image.setVisible(((Boolean) value).booleanValue());
			// A cell edit changes the image object, so the document is marked dirty and
			// regenerated before the cell is repainted.
			changed();
			fireTableCellUpdated(row, col);
		}
	}

	public BackGroundImagesDialog(DraftDocument doc)
	{
		super(doc, "Background Images");
		document = doc;

		PropertyEditor editor = new PropertyEditor(m_Model, false);
		table = editor.getTable();
		TableUtils.minimizeWidths(table);
		table.getColumnModel().getColumn(0).setPreferredWidth(300);
		TableUtils.optimizeWidths(table);

		JButton add = new JButton("Add...");
		add.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser chooser = document.getApplication().getFileChooser();
				chooser.addChoosableFileFilter(new ImageFilter());
				if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
				{
					// The absolute path is stored, so the file is found whatever the current
					// directory is.
					getImages().add(new BackGroundImage(chooser.getSelectedFile().getAbsolutePath()));
					// The list grew outside the table, so the table must re-read its row count.
					m_Model.fireTableDataChanged();
					changed();
				}
			}
		});

		final JButton remove = new JButton("Remove");
		remove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = table.getSelectedRow();
				// getSelectedRow is -1 when no row is selected, and then nothing is removed.
				if (row >= 0)
				{
					getImages().remove(row);
					m_Model.fireTableDataChanged();
					changed();
				}
			}
		});

		final JButton reposition = new JButton("Reposition");
		reposition.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// No check for -1 is needed here because the button is enabled only while a row is
				// selected, as set by the selection listener below.
				selectedBackGroundImage = getImages().get(table.getSelectedRow());
				setReturnValue(REPOSITION);
				closeDialog();
			}
		});

		// Both buttons start disabled because no row is selected when the dialog opens.
		remove.setEnabled(false);
		reposition.setEnabled(false);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				boolean selected = table.getSelectedRow() >= 0;
				remove.setEnabled(selected);
				reposition.setEnabled(selected);
			}
		});

		JPanel buttons = PartFactory.createHorizontalBox();
		buttons.add(Box.createHorizontalGlue());
		buttons.add(add);
		buttons.add(Box.createHorizontalStrut(8));
		buttons.add(remove);
		buttons.add(Box.createHorizontalStrut(8));
		buttons.add(reposition);
		buttons.add(Box.createHorizontalGlue());

		JPanel topbox = PartFactory.createVerticalBox();
		JPanel frame = PartFactory.createVerticalBox("Images");
		frame.add(editor.getPanel());
		frame.add(buttons);
		topbox.add(frame);
		topbox.add(ModalDialog.createOkPanel(this));
		setContent(topbox);
	}

	private LinkedList<BackGroundImage> getImages()
	{
		// The cast is unchecked; it holds because the Variable is created above with a LinkedList
		// of BackGroundImage, and each access in this class goes through here.
		return (LinkedList<BackGroundImage>) backGroundImages.getValue();
	}

	private void changed()
	{
		document.markDirty();
		document.causeRegen();
	}

	public int showDialog()
	{
		// The list may have changed since the dialog was last shown, so the table re-reads it
		// before the dialog opens.
		m_Model.fireTableDataChanged();
		int r = super.showDialog();
		// This runs only after super.showDialog has returned, so the reposition action starts with
		// the dialog closed and selectedBackGroundImage already set.
		if (r == REPOSITION)
			document.m_RuleSolver.m_RepoDrawOverAction.actionPerformed(new ActionEvent(this, 0, ""));
		return r;
	}
}
