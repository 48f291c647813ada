package tallaVan.elements;

import java.io.Serializable;

/**
	Base of the drawn shapes in old serialised drawings; each converts itself to its tallaVan.e2 shape.
*/
public class PrimitiveShape extends DraftShape implements Serializable
{
	static final long serialVersionUID = 1;

	protected LineStyle m_LineStyle;
}
