package tallaVan;

import jApp.Variable;

/**
	How a dimension value is written: a DecimalFormat pattern, the unit name and whether
	the unit is appended. The variables belong to the dimension parameters dialog.
*/
public class DimFormat
{
	public final Variable formatPattern;
	public final Variable units;
	public final Variable showUnits;

	public DimFormat(Variable formatPattern, Variable units, Variable showUnits)
	{
		this.formatPattern = formatPattern;
		this.units = units;
		this.showUnits = showUnits;
	}
}
