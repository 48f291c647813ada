/*
 * Lets the user click one shape of the kinds kSHAPEMASK allows and passes it on as a kSHAPE
 * argument.
 */
package tallaVan.commands;

import tallaVan.DraftDocument;

/**
 * Picks any shape; argument type kSHAPE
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
		super(document, kSHAPE, kSHAPEMASK, "", "pickShape");
		}
	}
