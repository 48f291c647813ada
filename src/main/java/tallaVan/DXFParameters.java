package tallaVan;

import jApp.Unit;

/**
 * Settings of the DXF export (DXFExportParametersDialog edits them).
 * A length l of the drawing is written as m_Unit.convertTo(l) * m_Scale.
 */
public class DXFParameters
{
	/** Unit of the DXF coordinates (Unit.MM or Unit.INCH). */
	public Unit		m_Unit	= Unit.MM;
	/** Drawing scale applied on top of the unit conversion. */
	public double	m_Scale	= 1.0;
}
