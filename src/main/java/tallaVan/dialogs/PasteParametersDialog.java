/*
 * Keeps the paste tools' settings as document variables: copy count N and row count M, each 1 to
 * 10000, a pre-rotation angle in the preferred angle unit, and two flags. The formation is not
 * edited here. A caller sets it with setFormation, and getPasteMode ORs it with the distribution
 * and rotation bits to build the PasteTransform mode.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;

import tallaVan.DraftDocument;
import tallaVan.PasteTransform;

import javax.swing.JPanel;

/**
 * Settings of the paste tools: how many copies, their distribution and
 * rotation. The formation (circular, linear, array) is set by the tool used.
 */
public final class PasteParametersDialog extends ModalDialog
{
	private LongVariable pasteN, pasteM;

	private DoubleVariable preRotation;

	private BooleanVariable rotateEach, distributed;

	/**
	 * Stays 0 until setFormation is called.
	 */
	private int formation;

	public PasteParametersDialog(DraftDocument doc)
	{
		super(doc, "Paste Parameters");

		// Both counts default to 4 and are bounded to 1..10000, so neither can be zero or
		// negative.
		doc.addVariable("PASTE_N", pasteN = new LongVariable(4L, 1L, 10000L));
		doc.addVariable("PASTE_M", pasteM = new LongVariable(4L, 1L, 10000L));
		doc.addVariable("PASTE_PREROTATION", preRotation = new DoubleVariable(0, -Double.MAX_VALUE, Double.MAX_VALUE));
		doc.addVariable("PASTE_ROTATE_EACH", rotateEach = new BooleanVariable(true));
		doc.addVariable("PASTE_DISTRIBUTED", distributed = new BooleanVariable(false));

		JPanel topbox = PartFactory.createVerticalBox();
		PartFactory.Alligner aligner = new PartFactory.Alligner();

		JPanel box1 = PartFactory.createVerticalBox("Copies");
		box1.add(PartFactory.createEntryField(aligner, "Number of copies", 80, null, pasteN, null));
		box1.add(PartFactory.createEntryField(aligner, "Number of rows (array)", 80, null, pasteM, null));
		box1.add(PartFactory.createCheckBox(aligner, "Distribute between the points", distributed));

		JPanel box2 = PartFactory.createVerticalBox("Rotation");
		box2.add(PartFactory.createCheckBox(aligner, "Rotate each copy", rotateEach));
		// The angle is shown and entered in the document's preferred angle unit.
		box2.add(PartFactory.createEntryField(aligner, "Rotation before paste", 80, null, preRotation, doc.getPreferredAngleUnit()));

		aligner.allign();
		topbox.add(box1);
		topbox.add(box2);
		topbox.add(ModalDialog.createOkCancelPanel(this));
		setContent(topbox);
	}

	/** The formation of the next paste: PasteTransform.CIRCULAR, LINEAR or ARRAY. */
	public void setFormation(int formation)
	{
		this.formation = formation;
	}

	/** The PasteTransform mode bits. */
	public int getPasteMode()
	{
		int mode = formation;
		// Exactly one of DISTRIBUTED or INCREMENTAL is always set, and ROTATE_EACH is optional.
		// For example, LINEAR with distribution off and rotation on gives LINEAR | INCREMENTAL |
		// ROTATE_EACH.
		mode |= distributed.booleanValue() ? PasteTransform.DISTRIBUTED : PasteTransform.INCREMENTAL;
		if (rotateEach.booleanValue())
			mode |= PasteTransform.ROTATE_EACH;
		return mode;
	}

	public int getPasteN()
	{
		// The long variable is narrowed to int; the 10000 upper bound fits.
		return pasteN.intValue();
	}

	public int getPasteM()
	{
		return pasteM.intValue();
	}

	public double getPreRotation()
	{
		return preRotation.doubleValue();
	}
}
