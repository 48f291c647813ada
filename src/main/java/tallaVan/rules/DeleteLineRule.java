package tallaVan.rules;

import tallaVan.e2.LineShape;

/**
 * Delete tool with an empty selection: pick a line and delete it.
 */
public class DeleteLineRule extends DeleteRule
{
	@Override
	public void solve(boolean tentative)
	{
		LineShape line = solver.getArgLine(13, "pick line to delete", null);
		solver.argsDone();
		if (!tentative) deleteShape(line);
	}
}
