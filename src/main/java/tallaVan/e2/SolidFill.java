/*
 * Describes a fill that paints a shape in one named colour and saves and loads its name and colour
 * as a JSON object tagged "solid".
 */
package tallaVan.e2;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.IOException;

public class SolidFill extends FillPattern implements Cloneable, JSONSerializable
	{
	static final long serialVersionUID = 1L;

	@Override
	public void write(DraftDocumentWriter writer) throws IOException
		{
		writer.object();
		writer.key("type").value("solid");
		writer.key("vid").value(1.0); // version id!
		writer.key("name").value(m_Name);
		writer.key("color").value(m_Color);
		writer.endObject();
		}

	@Override
	public boolean parse(String key, DraftDocumentReader parser) throws IOException
		{
		// Returns false for any key other than vid, name and color so the caller can deal with it;
		// the version id is read and ignored.
		boolean ok = true;

		if ("vid".equals(key))
			{
			parser.parseLong();
			}
		else if ("name".equals(key))
			{
			m_Name = parser.parseString();
			}
		else if ("color".equals(key))
			{
			m_Color = parser.parseColor();
			}
		else
			ok = false;

		return ok;
		}

	public String m_Name = "New Solid";
	@Override
	public String getName()
		{
		return m_Name;
		}

	public Color m_Color;
	public Color getColor()
		{
		return m_Color;
		}
	
	public SolidFill()
		{
		}

	public SolidFill(String name, Color color)
		{
		m_Name = name;
		m_Color = color;
		}

	/**
	 * Holds nothing tied to a space, so joining one does nothing.
	 */
	@Override
	public void beInSpace(ShapeSpace space)
		{
		}

	@Override
	public void paint(Graphics2D g2, Shape shape, RenderContext context)
		{
		// Only the interior is filled in the stored colour; no outline is drawn.
		g2.setColor(m_Color);
		g2.fill(shape);
		}
	
	@Override
	public void updateLUTs(DraftDocumentWriter writer)
		{
		super.updateLUTs(writer);
		}
	}
