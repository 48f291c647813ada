package tallaVan.e2;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
	Base of the fills of hatched areas: SolidFill, HatchPattern and PatternFill.
*/
public abstract class FillPattern implements Cloneable, JSONSerializable
{
	public abstract String getName();

	// fills shape (world coordinates) with the pattern
	public abstract void paint(Graphics2D g2, Shape shape, RenderContext context);

	// replaces the styles the pattern refers to by those of space
	public abstract void beInSpace(ShapeSpace space);

	public void clearAllCaches()
	{
	}

	// enters the pattern (subclasses: and the styles it refers to) in the writer's tables
	public void updateLUTs(DraftDocumentWriter writer)
	{
		writer.put(this);
	}

	@Override
	public FillPattern clone()
	{
		try
		{
			return (FillPattern) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}
}
