package tallaVan;

import jApp.LongVariable;
import jApp.Variable;

/**
	Tolerance of a dimension: the mode (0 none, 1 and 2 +/- values, 3 limits) and the
	plus and minus variances. The dimension parameters dialog holds the variables.
*/
public class VarianceMode
{
	public LongVariable	varianceMode;
	public Variable		plusVariance;
	public Variable		minusVariance;
}
