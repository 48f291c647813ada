package tallaVan.commands;

import tallaVan.DraftDocument;

/**
 * Picks the line a new shape is to be parallel to; argument type kPARALLEL
 */
public class ParallelCommand extends PickOneShapeCommand
	{
	@Override
	public String getGuideText()
		{
		return "click line to be parallel to";
		}

	public ParallelCommand(DraftDocument document)
		{
		// Only lines are accepted; keep getGuideText in step with this mask.
		super(document, kPARALLEL, kLINE, "", "parallel");
		}
	}
