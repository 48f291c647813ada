package tallaVan.commands;

import tallaVan.DraftDocument;

/**
 * Picks the line, arc or circle a new line is to be orthogonal (normal) to; argument type kORTHOGONALTO
 */
public class OrthogonalToCommand extends PickOneShapeCommand
	{
	@Override
	public String getGuideText()
		{
		return "click line, arc or circle to be orthogonal to";
		}

	public OrthogonalToCommand(DraftDocument document)
		{
		// The OR of three masks accepts a line, an arc or a circle.
		super(document, kORTHOGONALTO, kLINE | kARC | kCIRCLE, "", "orthogonalTo");
		}
	}
