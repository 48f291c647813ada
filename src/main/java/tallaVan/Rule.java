package tallaVan;

import java.util.LinkedList;

/**
	A rule of the rule solver: the arguments it takes, in the order it asks for them.
*/
public abstract class Rule
{
	protected LinkedList<Argument> formalArguments;

	public abstract void solve(boolean tentative);
}
