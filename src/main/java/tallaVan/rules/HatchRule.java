package tallaVan.rules;

import tallaVan.DraftRule;
import tallaVan.e2.PrimitiveShape;

import java.util.LinkedList;

/**
 * Base of the hatch rules: collects the picked boundary shapes of the area.
 */
public class HatchRule extends DraftRule
{
	protected LinkedList<PrimitiveShape> shapes = new LinkedList<PrimitiveShape>();
}
