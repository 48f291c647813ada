package tallaVan.rules;

import tallaVan.e2.ArcShape;

/**
 * Delete tool with an empty selection: pick an arc and delete it.
 */
public class DeleteArcRule extends DeleteRule
{
	@Override
	public void solve(boolean tentative)
	{
		ArcShape arc = solver.getArgArc(13, "pick arc to delete", null);
		solver.argsDone();
		if (!tentative) deleteShape(arc);
	}
}
