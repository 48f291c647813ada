/*
 * Holds a font description (name, point size, bold, italic) that is written to and read from the
 * draft document's JSON form. write emits a tagged object, and parse is called once per key to
 * fill the fields back in, so the no-argument constructor is used on read. The Font constructor
 * captures an AWT font. equals and hashCode compare all four fields, so instances can serve as
 * value keys.
 */
package tallaVan.e2;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Font;
import java.io.IOException;

public final class TextStyle implements JSONSerializable
{
	static final long				serialVersionUID = 1;

	private String					m_FontName				;
	private int						m_FontSize				;
	private boolean					m_Bold, m_Italic		;

	/**
	 * Leaves the name null and the other fields at their defaults until parse has filled them.
	 */
	public TextStyle(){}	
	public String getFontName(){return m_FontName;}
	public int getFontSize(){return m_FontSize;}
	
	@Override
	public void write(DraftDocumentWriter writer) throws IOException
	{
		writer.object();
		writer.key("type").value("textstyle");
		// The format version is written here, and parse reads it back but discards it.
		writer.key("vid").value(1.0);
		writer.key("font").value(m_FontName);
		writer.key("size").value(m_FontSize);
		writer.key("bold").value(m_Bold);
		writer.key("italic").value(m_Italic);
		writer.endObject();
	}

	@Override 
	public boolean parse(String key, DraftDocumentReader parser) throws IOException
	{
		// Returning false tells the reader that this key is unknown to the style. Reading a known
		// key consumes its value.
		boolean ok = true;
		if("vid".equals(key))parser.parseLong(); else
		if("font".equals(key))m_FontName = parser.parseString(); else
		if("size".equals(key))m_FontSize = parser.parseInt(); else
		if("bold".equals(key))m_Bold = parser.parseBoolean(); else
		if("italic".equals(key))m_Italic = parser.parseBoolean();else
			ok = false;
		return ok;
	}

	public TextStyle(Font font) 
	{
		m_FontName = font.getFontName();
		m_FontSize = font.getSize();
		m_Bold = font.isBold();
		m_Italic = font.isItalic();
	}

	@Override
	public int hashCode()
	{
		// Each flag adds a fixed offset. For example, a bold 12-point font adds 12 + 2345 to the
		// name's hash, and an italic one of the same size adds 12 + 6789.
		return m_FontName.hashCode() + m_FontSize + (m_Bold?2345:0) + (m_Italic?6789:0);
	}

	@Override
	public boolean equals(Object x)
	{
		if(x==null)return false;
		if(this==x)return true;

		if(!(x instanceof TextStyle))return false;
		TextStyle tsx = (TextStyle)x;

		if(	m_FontName.equals(tsx.m_FontName) && 
			m_FontSize == tsx.m_FontSize &&
			m_Italic == tsx.m_Italic &&
			m_Bold == tsx.m_Bold)return true;

		return false;
	}
	
}
