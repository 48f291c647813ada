package tallaVan.commands;

import tallaVan.DraftDocument;

/**
 * Picks any shape; argument type 13
 */
public class PickShapeCommand extends PickOneShapeCommand
	{
	@Override
	public String getGuideText()
		{
		return "click shape to pick";
		}

	public PickShapeCommand(DraftDocument document)
		{
		super(document, 13, 0xf00, "", "pickShape");
		}
	}
