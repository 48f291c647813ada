package tallaVan;

import java.util.LinkedList;

/**
	A rule of the rule solver, with the arguments it takes in the order it asks for them
	(captured by the solver the first time the rule is added).
*/
public abstract class Rule
{
	protected LinkedList<Argument> formalArguments;
}
