package tallaVan.commands;

import tallaVan.DraftDocument;

/**
 * Picks the line, arc or circle a new shape is to be tangent to; argument type kTANGENTTO
 */
public class TangentToCommand extends PickOneShapeCommand
	{
	@Override
	public String getGuideText()
		{
		return "click line, arc or circle to be tangent to";
		}

	public TangentToCommand(DraftDocument document)
		{
		// Lines, arcs and circles all qualify; getGuideText names the same three kinds.
		super(document, kTANGENTTO, kLINE | kARC | kCIRCLE, "", "tangentTo");
		}
	}
