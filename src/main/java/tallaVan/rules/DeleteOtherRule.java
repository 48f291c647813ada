package tallaVan.rules;

import tallaVan.e2.DraftShape;

/**
 * Delete tool with an empty selection: pick any shape other than a line,
 * arc or circle and delete it.
 */
public class DeleteOtherRule extends DeleteRule
{
	@Override
	public void solve(boolean tentative)
	{
		// 0x100: shapes that are not lines, arcs or circles
		DraftShape shape = (DraftShape) solver.getArgValue(0x100 + 13, "pick shape to delete", null);
		solver.argsDone();
		if (!tentative) deleteShape(shape);
	}
}
