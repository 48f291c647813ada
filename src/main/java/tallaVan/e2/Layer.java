/*
 * Holds one drawing layer's name, colour and its visible, printable, locked and pickable flags. A
 * layer joins a ShapeSpace through addLayer when built with a space or given one by beInSpace,
 * while clone returns a copy that belongs to no space. parse and write map the same fields to a
 * JSON "layer" object.
 */
package tallaVan.e2;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONReader;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.io.IOException;

public class Layer
        implements Cloneable, JSONSerializable, com.tallavan.elements.Layer
{
	static final long serialVersionUID = 1;
	
	public boolean m_Visible = true;

	private Color m_Color = Color.GREEN;
	private boolean m_UseColor = true;
	private boolean m_Printable = true;
	private boolean m_Locked = false;
	private boolean m_Pickable = true;
	private String m_Name = "Layer_1";
	private ShapeSpace m_Space;

	/**
	 * Shared by every layer built with a name and space; it is seeded from the clock, so the first
	 * layer's colour can differ between runs.
	 */
	private static int m_ColorCount = (int) System.currentTimeMillis();

	private static Color[] m_DefaultColors =
	{
		Color.RED,
		Color.GREEN,
		Color.BLUE,
		Color.CYAN,
		Color.MAGENTA,
		Color.ORANGE,
		Color.PINK,
		Color.YELLOW
	};

	public Layer(String _name, ShapeSpace _shapeSpace)
	{
		m_Space = _shapeSpace;
		m_Name = _name;
		// Colours are handed out in turn from the eight defaults: a counter value of 10 gives
		// index 2, BLUE, and the next layer gets CYAN.
		m_Color = m_DefaultColors[Math.abs(m_ColorCount++) % m_DefaultColors.length];
		// The space must be non-null; the layer registers itself in it.
		m_Space.addLayer(this);
	}

	public void beInSpace(ShapeSpace shapeSpace)
	{
		m_Space = shapeSpace;
		m_Space.addLayer(this);
	}

	@Override
	public String toString()
	{
		return m_Name;
	}

	/**
	 * Leaves every field at its default and joins no space; parse fills the fields and beInSpace
	 * attaches it.
	 */
	public Layer()
	{
	}

        @Override
	public boolean parse(String key,DraftDocumentReader parser) throws IOException
    {
        // Unknown keys return false and leave the layer unchanged.
        boolean ok = true;
        
        if ("vid".equals(key))
		{
			parser.parseLong(); // version, read and ignored
		}
        else if ("name".equals(key))
			m_Name = parser.parseString();
        else if ("visible".equals(key))
			m_Visible = parser.parseBoolean();
		else if ("pickable".equals(key))
			m_Pickable = parser.parseBoolean();
		else if ("locked".equals(key))
			m_Locked = parser.parseBoolean();
		else if ("printable".equals(key))
			m_Printable = parser.parseBoolean();
		else if ("usecolor".equals(key))
			m_UseColor = parser.parseBoolean();
		else if ("color".equals(key))
			m_Color = parser.parseColor();
		else
            ok = false;
		
		return ok;
    }
        
	@Override
	public void write(DraftDocumentWriter writer) throws IOException
	{
		writer.object();
				
		// "type" is written for the reader to identify the object; parse here does not handle it.
		writer.key("type").value("layer");
		writer.key("vid").value(1.0);
		writer.key("name").value(m_Name);
		writer.key("visible").value(m_Visible);
		writer.key("pickable").value(m_Pickable);
		writer.key("locked").value(m_Locked);
		writer.key("printable").value(m_Printable);
		writer.key("usecolor").value(m_UseColor);
		writer.key("color").value(m_Color);
		
		writer.endObject();
	}
	
	public Layer(String name, ShapeSpace space, JSONReader reader) throws Exception
	{

	}

	/**
	 * Copies every setting into a new layer registered in the given space, but the copy always
	 * starts visible whatever the source's flag. The name is copied unchanged.
	 */
	public Layer(Layer layer, ShapeSpace _shapeSpace)
	{
		m_Space = _shapeSpace;
		m_Visible = layer.m_Visible;
		m_Color = layer.m_Color;
		m_UseColor = layer.m_UseColor;
		m_Printable = layer.m_Printable;
		m_Name = layer.m_Name;
		m_Locked = layer.m_Locked;
		m_Pickable = layer.m_Pickable;
		m_Visible = true;
		m_Space.addLayer(this);
	}

	public Object clone()
	{
		try
		{
			Layer l = (Layer) super.clone();
			// The copy shares the settings but belongs to no space until beInSpace is called.
			l.m_Space = null;
			return l;
		}
		catch (CloneNotSupportedException e)
		{
			// can't
		}

		return null;
	}

	public final String getName()
	{
		return m_Name;
	}

	public final Color getColor()
	{
		return m_Color;
	}

	public final boolean getUseColor()
	{
		return m_UseColor;
	}

	public final boolean isVisible()
	{
		return m_Visible;
	}

	public final boolean isPrintable()
	{
		return m_Printable;
	}

	public final boolean isLocked()
	{
		return m_Locked;
	}

	public final boolean isSnappable()
	{
		// Snapping is governed by the same flag that is stored as "pickable".
		return m_Pickable;
	}

	public void setName(String name)
	{
		m_Name = name;
	}

	public void setColor(Color color)
	{
		m_Color = color;
	}

	public void setUseColor(boolean useColor)
	{
		m_UseColor = useColor;
	}

	public void setVisible(boolean visible)
	{
		m_Visible = visible;
	}

	public void setPrintable(boolean printable)
	{
		m_Printable = printable;
	}

	public void setLocked(boolean locked)
	{
		m_Locked = locked;
	}

	public void setPickable(boolean snap)
	{
		m_Pickable = snap;
	}
}
