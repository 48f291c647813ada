package tallaVan.commands;

import tallaVan.DraftDocument;

/**
 * Snaps the clicked point to the nearest point of the current grid
 */
public class SnapGridCommand extends ClickPointCommand
	{
	public SnapGridCommand(DraftDocument document)
		{
		super(document, true, "", "snapGrid");
		}
	}
