/*
 * Holds a raster image drawn behind a drawing: a file name, a visibility flag, and a 2D transform
 * that maps image pixels into drawing coordinates. write and parse store and restore the name,
 * flag and transform in the JSON draft document. The decoded image is loaded on the first visible
 * paint and cached until the file name changes.
 */
package tallaVan.e2;

import jApp.PathUtils;
import jApp.Transform2d;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Graphics2D;
import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class BackGroundImage implements JSONSerializable
{
	private String 	m_FileName=""; // Final resource name of the image
	private boolean m_Visible=true; // Should the image be drawn ?
	private Transform2d	m_Transform=new Transform2d();	// Coordinate system Transform
	
	/**
	 * Not serialized. Null means not loaded yet or failed, so every visible paint retries
	 * loadImage.
	 */
	private transient Image m_Image=null; // Cached image if loaded
	
	public BackGroundImage()
	{
	}
	
	@Override
	public void write(DraftDocumentWriter writer) throws IOException 
	{
		writer.object();
		writer.key("type").value("backgroundimage");
		
			writer.key("vid").value(1.0);
			
			writer.key("file").value(m_FileName);
			writer.key("visible").value(m_Visible);
			writer.key("transform");
				writer.array();
					// The transform is stored as its nine matrix entries, which parse passes back
					// to the Transform2d constructor.
					double m[]=new double[9];
					m_Transform.getMatrix(m);
					for (int i=0;i<9;i++)	writer.value(m[i]); // Double
				writer.endArray();
		writer.endObject();
	}

	@Override
	public boolean parse(String key, DraftDocumentReader parser) throws IOException 
	{
		boolean ok=true;
		
		if ("vid".equals(key))
		{
            // The version number is read only to consume it, and its value is ignored.
            parser.parseLong();
        }
		else if ("file".equals(key))
		{
            m_FileName=parser.parseString();
        }
		else if ("visible".equals(key))
		{
            m_Visible=parser.parseBoolean();
        }
		else if ("transform".equals(key))
		{
			m_Transform=new Transform2d(parser.parseDoubles());
		}
		
		else
        {
            ok=false;
        }
		return ok;
	}
	
	public void resetTransform()
	{
		m_Transform=new Transform2d();
	}

	public BackGroundImage(String filename)
	{
		m_FileName=filename;
	}
	
	public BackGroundImage(String filename,Transform2d transform,boolean isVisible)
	{
		m_FileName=filename;
		m_Transform=new Transform2d(transform);
		m_Visible=isVisible;
	}
	
	public void transform(Transform2d t)
	{
		// Applies t after the current mapping, so moving the whole drawing also moves the image.
		m_Transform.preConcatenate(t);
	}
	
	public String getFileName()
	{
		return m_FileName;
	}

	public void setFileName(String fn)
	{
		m_FileName=fn;
		// Drops the cached image so the next paint loads the new file.
		m_Image=null;
	}
	public boolean isVisible()
	{
		return m_Visible;
	}
	
	public void setVisible(boolean b)
	{
		m_Visible=b;
	}
	
	public Transform2d getTransform()
	{
		return m_Transform;
	}
	
	private void loadImage(File f)
	{
		String fn=m_FileName;
		try
		{
			// Given a document file, a relative name is resolved against that file's absolute
			// path. Otherwise the name is used as given.
			if (f!=null)
			{
				// Try to construct a absolute path from a (assumed document) relative file
				fn=PathUtils.convertToAbsolute(m_FileName,f.getAbsolutePath());
			}
			m_Image=ImageIO.read(new File(fn));
		}
		catch (Exception e)
		{
			System.out.println("Could not read image '"+m_FileName+"' from file '"+fn+"'");
			m_Image=null;
		}
	}
	
	public void paint(File file,Graphics2D g)
	{
		if (m_Visible)
		{
			try
			{
				// An OutOfMemoryError while decoding or drawing discards the image, which leads to
				// the message below.
				if (m_Image==null) loadImage(file);
				if (m_Image!=null) g.drawImage(m_Image,m_Transform,null);
			}catch (OutOfMemoryError oom)
			{
				m_Image=null;
			}
			if (m_Image==null)
			{
				System.out.println("Background image '"+m_FileName+"' failed to load.");
			}
		}
	}
}
