package tallaVan.commands;

import tallaVan.DraftDocument;

/**
 * Takes the clicked point as it is, without snapping
 */
public class SnapNotCommand extends ClickPointCommand
	{
	public SnapNotCommand(DraftDocument document)
		{
		super(document, false, "", "snapNot");
		}
	}
