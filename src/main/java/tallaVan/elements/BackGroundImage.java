/*
 * Legacy background image record. Its file name, transform and visibility carry over into the new
 * element.
 */
package tallaVan.elements;

import jApp.Transform2d;

import java.awt.Image;
import java.io.Serializable;

public class BackGroundImage implements Serializable
{
	static final long serialVersionUID = 1;
	
	private String			m_FileName				= "";
	private boolean			m_Visible				= true;
	private Transform2d		m_Transform				= new Transform2d();
	/**
	 * The loaded image is not serialized and is not passed on during conversion.
	 */
	private transient Image	m_Image					= null;
	
	public tallaVan.e2.BackGroundImage convertToNewElements()
	{
		tallaVan.e2.BackGroundImage newBackBroundImage = new tallaVan.e2.BackGroundImage(m_FileName,m_Transform,m_Visible);
		return newBackBroundImage;
	}
}
