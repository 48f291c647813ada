package tallaVan;

import jApp.Variable;

/**
	How a dimension value is written: a DecimalFormat pattern, the unit name and whether
	the unit is appended. The dimension parameters dialog holds the variables.
*/
public class DimFormat
{
	public Variable formatPattern;
	public Variable units;
	public Variable showUnits;
}
