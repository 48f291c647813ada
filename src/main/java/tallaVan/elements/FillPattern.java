package tallaVan.elements;

import java.io.Serializable;

/**
	Base of the fills in old serialised drawings; each converts itself to its tallaVan.e2 fill.
*/
public abstract class FillPattern implements Serializable
{
	static final long serialVersionUID = 1;

	public abstract String getName();

	public abstract tallaVan.e2.FillPattern convertToNewElements();
}
