package tallaVan.commands;

import tallaVan.DraftDocument;

/**
 * Snaps to the virtual intersection, nearest to the cursor, of the shape under
 * the cursor with another shape: where their extensions (infinite lines, whole
 * circles) meet
 */
public class SnapVIntersectionCommand extends SnapIntersectionCommand
	{
	@Override
	public String getGuideText()
		{
		return "click shape near virtual intersection to snap to";
		}

	public SnapVIntersectionCommand(DraftDocument document)
		{
		super(document, "snapVIntersection", true);
		}
	}
