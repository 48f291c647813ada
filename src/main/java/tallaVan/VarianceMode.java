package tallaVan;

import jApp.LongVariable;
import jApp.Variable;

/**
	Tolerance of a dimension: the mode (0 none, 1 and 2 +/- values, 3 limits) and
	the plus and minus variances. The variables belong to the dimension parameters dialog.
*/
public class VarianceMode
{
	public final LongVariable varianceMode;
	public final Variable plusVariance;
	public final Variable minusVariance;

	public VarianceMode(LongVariable varianceMode, Variable plusVariance, Variable minusVariance)
	{
		this.varianceMode = varianceMode;
		this.plusVariance = plusVariance;
		this.minusVariance = minusVariance;
	}
}
