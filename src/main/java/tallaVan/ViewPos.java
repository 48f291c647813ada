package tallaVan;

import jApp.UndoableInterface;

/** Object used to define the view position in a document
 *  It is used for remembering the current view, and for undo/redo operations.
 */
class ViewPos implements UndoableInterface, Cloneable
	{
	private final DraftView draftView;
	 
	ViewPos(DraftView draftView) { this.draftView = draftView; }
	private double rotation=0.0;
	private double centerx = 0.0;
	private double centery = 0.0;
	/**
	 * Defaults: no rotation, centred on the origin, zoom 1.
	 */
	private double zoom = 1.0;
	
	/**
	 * Runs after undo/redo has restored these fields, so the view reads the restored position.
	 */
	@Override
	public void stateRestored() { draftView.viewPosChanged(); }	

	/** set the view position */
	public void setViewPos(double x, double y,  double r, double z) {this.centerx=x;this.centery=y;this.rotation=r;this.zoom=z;}

	@Override
	protected  Object clone()
		{
		// Shallow copy: the DraftView reference is shared, and the doubles are copied. The class
		// is Cloneable, so the null branch is never reached.
		try { final Object t=super.clone(); return t; } 
		catch(final CloneNotSupportedException e) { return null; } 
		}

	public double getZoom()	{return zoom; }
	public double getCenterX()	{return centerx; }
	public double getCenterY()	{return centery; }
	public double getRotation()	{return rotation; }
	}
