/*
 * Holds the settings a shape is drawn with: a colour, selected/active/hilite flags, a context
 * layer, a printing flag, an optional region of interest and a minimum font size. Four shared
 * static instances cover the common drawing states. Their fields are public and mutable, and
 * configColor changes the colours of the shared instances, which affects every caller that draws
 * with them.
 */
package tallaVan;

import jApp.Rectangle2d;

import tallaVan.e2.Layer;

import java.awt.Color;

//--------------------------------------------------------------------------
/*** 
 * Context for shape rendering.
 */
//--------------------------------------------------------------------------
public class RenderContext
{
	/**
	 * Selected drawing: red, selected, active and hilited.
	 */
	public static final RenderContext AS_SELECTED = new RenderContext( Color.red, true, true, true, null, false );
	public static final RenderContext AS_HILITED =
			new RenderContext( new Color( 255, 128, 0 ), false, true, true, null, false );
	/**
	 * Plain drawing: no colour and every flag false.
	 */
	public static final RenderContext AS_NORMAL = new RenderContext( null, false, false, false, null, false );
	public static final RenderContext AS_NEW = new RenderContext( null, false, true, false, null, false );

	public boolean m_Active = true;
	public Color m_Color = null;
	public boolean m_Hilite = true;
	public Layer m_Layer = null;		// context Layer for shape+layer combinations
	public boolean m_Printing = false;
	public boolean m_Selected;
	public Rectangle2d m_RegionOfInterest;		// list entities only in this area, or null for all
	public int m_MinFontSize;						// minimum font size
	
	//------------------------------------------------------------
	public RenderContext(
		Color _color, boolean _selected, boolean _active, boolean _hilite,
			Layer _layer, boolean _printing )
	{
		// The short form sets no region of interest, so all entities are listed, and a minimum
		// font size of 0.
		this( _color, _selected, _active, _hilite, _layer, _printing, null, 0 );
	}
	public RenderContext( Color _color, boolean _selected, boolean _active, boolean _hilite,
			Layer _layer, boolean _printing, Rectangle2d roi, int minFontSize )
	{
		super();
		m_Color = _color;
		m_Active = _active;
		m_Hilite = _hilite;
		m_Layer = _layer;
		m_Printing = _printing;
		m_Selected = _selected;
		m_RegionOfInterest = roi;
		m_MinFontSize = minFontSize;
	}
	
	// sets the colors of the shared selected, hilited and new contexts
	public static void configColor(  Color s, Color h, Color n, Color w )
	{
		// Each colour passes through ColoredImage.colorTransform before it is stored in the shared
		// context.
		AS_SELECTED.m_Color = ColoredImage.colorTransform( s );
		AS_HILITED.m_Color = ColoredImage.colorTransform( h );
		AS_NEW.m_Color = ColoredImage.colorTransform( s );
	}
	
}
