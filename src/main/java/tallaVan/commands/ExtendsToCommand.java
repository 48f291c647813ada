package tallaVan.commands;

import tallaVan.DraftDocument;

/**
 * Picks the line a new line is to be extended to; argument type kEXTENDSTO
 */
public class ExtendsToCommand extends PickOneShapeCommand
	{
	@Override
	public String getGuideText()
		{
		return "click line to extend to";
		}

	public ExtendsToCommand(DraftDocument document)
		{
		// Only lines can be picked, because the mask is kLINE alone.
		super(document, kEXTENDSTO, kLINE, "", "extendsTo");
		}
	}
