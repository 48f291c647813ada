package tallaVan.rules;

import tallaVan.e2.CircleShape;

/**
 * Delete tool with an empty selection: pick a circle and delete it.
 */
public class DeleteCircleRule extends DeleteRule
{
	@Override
	public void solve(boolean tentative)
	{
		CircleShape circle = solver.getArgCircle(13, "pick circle to delete", null);
		solver.argsDone();
		if (!tentative) deleteShape(circle);
	}
}
