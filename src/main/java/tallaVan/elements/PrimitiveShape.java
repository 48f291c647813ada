package tallaVan.elements;

import jApp.ProgressDialog;

import java.io.Serializable;

/**
	Base of the drawn shapes in old serialised drawings; each converts itself to its tallaVan.e2 shape.
*/
public class PrimitiveShape extends DraftShape implements Serializable
{
	static final long serialVersionUID = 1;

	protected LineStyle m_LineStyle;

	@Override
	public tallaVan.e2.PrimitiveShape converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog progress)
	{
		return null;
	}
}
