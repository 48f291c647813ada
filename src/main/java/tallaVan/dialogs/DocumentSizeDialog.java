/*
 * Holds the drawing's width, height and origin as document variables registered under DOCUMENT_*
 * names, and edits them in two boxes of entry fields shown in the document's preferred length
 * unit. After OK, showDialog asks the document to regenerate, and getDocumentRect combines the
 * four values into one rectangle.
 */
package tallaVan.dialogs;

import jApp.DoubleVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Rectangle2d;
import jApp.Unit;

import tallaVan.DraftDocument;

import javax.swing.JPanel;

/**
 * The drawing size (Settings > Drawing Size...). It gives the world limits, the
 * print rectangle and the area the first view zooms to.
 */
public final class DocumentSizeDialog extends ModalDialog
{
	/**
	 * Kept so that showDialog can ask this document to regenerate.
	 */
	private DraftDocument document;

	private DoubleVariable width, height, originX, originY;

	public DocumentSizeDialog(DraftDocument doc)
	{
		super(doc, "Drawing Size");
		document = doc;

		// ISO A4 portrait
		doc.addVariable("DOCUMENT_WIDTH", width = new DoubleVariable(Unit.MM.convertFrom(210), 0d, Double.MAX_VALUE));
		// Values are stored in internal units through Unit.MM.convertFrom. Width and height are
		// floored at 0, while the origin coordinates may be negative.
		doc.addVariable("DOCUMENT_HEIGHT", height = new DoubleVariable(Unit.MM.convertFrom(297), 0d, Double.MAX_VALUE));
		doc.addVariable("DOCUMENT_ORIGIN_X", originX = new DoubleVariable(0, -Double.MAX_VALUE, Double.MAX_VALUE));
		doc.addVariable("DOCUMENT_ORIGIN_Y", originY = new DoubleVariable(0, -Double.MAX_VALUE, Double.MAX_VALUE));

		JPanel topbox = PartFactory.createVerticalBox();
		// One aligner is shared by the fields of both boxes so their labels line up. allign runs
		// only after every field has been added.
		PartFactory.Alligner aligner = new PartFactory.Alligner();

		JPanel box1 = PartFactory.createVerticalBox("Size");
		box1.add(PartFactory.createEntryField(aligner, "Width", 80, null, width, doc.getPreferredUnit()));
		box1.add(PartFactory.createEntryField(aligner, "Height", 80, null, height, doc.getPreferredUnit()));

		JPanel box2 = PartFactory.createVerticalBox("Origin");
		box2.add(PartFactory.createEntryField(aligner, "Origin X", 80, null, originX, doc.getPreferredUnit()));
		box2.add(PartFactory.createEntryField(aligner, "Origin Y", 80, null, originY, doc.getPreferredUnit()));

		aligner.allign();
		topbox.add(box1);
		topbox.add(box2);
		topbox.add(ModalDialog.createOkCancelPanel(this));
		setContent(topbox);
	}

	public int showDialog()
	{
		int r = super.showDialog();
		// Only OK regenerates the drawing; any other result returns without touching it.
		if (r == OK_OPTION)
			document.causeRegen();
		return r;
	}

	public double getDocumentWidth()
	{
		return width.doubleValue();
	}

	public double getDocumentHeight()
	{
		return height.doubleValue();
	}

	public double getDocumentOriginX()
	{
		return originX.doubleValue();
	}

	public double getDocumentOriginY()
	{
		return originY.doubleValue();
	}

	public Rectangle2d getDocumentRect()
	{
		// The rectangle is given as two corners, not as origin and size. For example, origin (0,
		// 0) with the A4 defaults gives (0, 0) to (210 mm, 297 mm) in internal units.
		return new Rectangle2d(getDocumentOriginX(), getDocumentOriginY(),
				getDocumentOriginX() + getDocumentWidth(), getDocumentOriginY() + getDocumentHeight());
	}
}
