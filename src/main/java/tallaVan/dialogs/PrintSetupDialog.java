/*
 * Holds the print settings as document variables named PRINT_*: a scaling factor entered through
 * Unit.PERCENT, a crop mode from 0 to 2 chosen from three labels, four margins in the preferred
 * length unit, and black-and-white and preview flags. Printing code reads them through the
 * getters, and applyMargins shrinks a rectangle by the four margins.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Rectangle2d;
import jApp.Unit;

import tallaVan.DraftDocument;

import javax.swing.JPanel;

/**
 * File > Print Setup...: scaling, cropping, the margins of the drawing, black
 * and white printing and the preview.
 */
public final class PrintSetupDialog extends ModalDialog
{
	/** Crop mode 2 prints the whole drawing, the other modes leave the margins out. */
	private static final String CROP_MODES[] = { "Crop at the margins", "Crop at the margins and the paper", "Don't crop" };

	private DoubleVariable printScaling;

	/**
	 * The 0..2 bounds match the indexes of CROP_MODES, which is shown as a choice built by
	 * DimParametersDialog.createChoice.
	 */
	private LongVariable cropMode;

	private DoubleVariable marginLeft, marginRight, marginTop, marginBottom;

	private BooleanVariable blackAndWhite, showPreview;

	public PrintSetupDialog(DraftDocument doc)
	{
		super(doc, "Print Setup");

		// Scaling defaults to 1 and is floored at 0.
		doc.addVariable("PRINT_SCALING", printScaling = new DoubleVariable(1, 0d, Double.MAX_VALUE));
		doc.addVariable("PRINT_CROP_MODE", cropMode = new LongVariable(0L, 0L, 2L));
		// Each margin defaults to 10 mm, is stored in internal units and is floored at 0.
		doc.addVariable("PRINT_MARGIN_LEFT", marginLeft = new DoubleVariable(Unit.MM.convertFrom(10), 0d, Double.MAX_VALUE));
		doc.addVariable("PRINT_MARGIN_RIGHT", marginRight = new DoubleVariable(Unit.MM.convertFrom(10), 0d, Double.MAX_VALUE));
		doc.addVariable("PRINT_MARGIN_TOP", marginTop = new DoubleVariable(Unit.MM.convertFrom(10), 0d, Double.MAX_VALUE));
		doc.addVariable("PRINT_MARGIN_BOTTOM", marginBottom = new DoubleVariable(Unit.MM.convertFrom(10), 0d, Double.MAX_VALUE));
		doc.addVariable("PRINT_BLACK_AND_WHITE", blackAndWhite = new BooleanVariable(false));
		doc.addVariable("PRINT_SHOW_PREVIEW", showPreview = new BooleanVariable(true));

		JPanel topbox = PartFactory.createVerticalBox();
		// One aligner spans all three boxes so every label lines up.
		PartFactory.Alligner aligner = new PartFactory.Alligner();

		JPanel box1 = PartFactory.createVerticalBox("Scaling and cropping");
		box1.add(PartFactory.createEntryField(aligner, "Scaling", 80, null, printScaling, Unit.PERCENT));
		box1.add(PartFactory.createComboBox(aligner, "Crop", 220, DimParametersDialog.createChoice(cropMode, CROP_MODES)));

		JPanel box2 = PartFactory.createVerticalBox("Margins");
		box2.add(PartFactory.createEntryField(aligner, "Left", 80, null, marginLeft, doc.getPreferredUnit()));
		box2.add(PartFactory.createEntryField(aligner, "Right", 80, null, marginRight, doc.getPreferredUnit()));
		box2.add(PartFactory.createEntryField(aligner, "Top", 80, null, marginTop, doc.getPreferredUnit()));
		box2.add(PartFactory.createEntryField(aligner, "Bottom", 80, null, marginBottom, doc.getPreferredUnit()));

		JPanel box3 = PartFactory.createVerticalBox("Output");
		box3.add(PartFactory.createCheckBox(aligner, "Black and white", blackAndWhite));
		box3.add(PartFactory.createCheckBox(aligner, "Show preview", showPreview));

		aligner.allign();
		topbox.add(box1);
		topbox.add(box2);
		topbox.add(box3);
		topbox.add(ModalDialog.createOkCancelPanel(this));
		setContent(topbox);
	}

	/** The drawing rectangle without the margins. */
	public Rectangle2d applyMargins(Rectangle2d r)
	{
		// Left and top are added to the first corner, and right and bottom are subtracted from the
		// second. For example, (0, 0) to (210, 297) mm with 10 mm margins gives (10, 10) to (200,
		// 287).
		return new Rectangle2d(r.x1 + marginLeft.doubleValue(), r.y1 + marginTop.doubleValue(),
				r.x2 - marginRight.doubleValue(), r.y2 - marginBottom.doubleValue());
	}

	public double getPrintScaling()
	{
		return printScaling.doubleValue();
	}

	public int getCropMode()
	{
		return cropMode.intValue();
	}

	public boolean getBlackAndWhite()
	{
		return blackAndWhite.booleanValue();
	}

	public boolean getShowPreview()
	{
		return showPreview.booleanValue();
	}
}
