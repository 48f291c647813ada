/*
 * Moves shapes into and out of a DraftDocument through the clipboard and drag and drop, carrying
 * them as a ShapeSpace under a single data flavor. Outgoing data is built by cloning each selected
 * shape, transforming it and placing it in a new space, with the key shape mapped to its clone.
 * Incoming data is cloned again into the document's active group and replaces the selection. A
 * drag paints a preview of the clip into a folded-page icon, and a successful move drop deletes
 * the document's selection.
 */
package tallaVan;

import jApp.Clip;
import jApp.DataTransferHandler;
import jApp.DocumentView;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Selection;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.ShapeSpace;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JComponent;

public class ShapeTransferHandler extends DataTransferHandler
  {

	/**
	 * The only flavor canImport accepts, and the key used to read the ShapeSpace back out of a
	 * Transferable.
	 */
	static final public DataFlavor m_Flavor = new DataFlavor
		(ShapeSpace.class,"ShapeSpace");
	
    private Image m_ClipIconBase;
    private Image m_ClipIconOverlay;
    
    private DraftDocument m_Document;
    /**
     * Point subtracted from the shapes when a drag starts from the mouse; if it is unset, shapes
     * keep their coordinates.
     */
    private Point2d  m_Origin;
        
    
	public ShapeTransferHandler(DraftDocument document)
	  {
        m_ClipIconBase=DraftWindow.loadIcon("clipbase.png").getImage();
        m_ClipIconOverlay=DraftWindow.loadIcon("clipoverlay.png").getImage();
      m_Document = document;
      }
    
  public void setTransferOrigin(Point2d origin)
    {
    m_Origin = origin;
    }
  
	/**
	 * When an original was the document's key shape, its clone becomes the key shape of the new
	 * space.
	 */
	public Transferable createTransferable(Transform2d transform)
	  {
	  ShapeSpace space = new ShapeSpace();
    DraftShape keyShape = m_Document.getShapeSpace().getKeyShape();
    int cnt=0;
		for (DraftShape shape : m_Document.getSelection()) 
      {
      DraftShape clone = (DraftShape) shape.clone();
      clone.transform(transform,null,true,false);
      clone.beInSpace(space,null);
      space.getRootGroup().add(clone);
      if (shape==keyShape)
        space.setKeyShape(clone);
			}
	  return new Clip(m_Flavor,space);
	  }
  
	protected Transferable createTransferable(JComponent component,MouseEvent e)
	  {
	  DraftView vw = (DraftView)e.getSource();
    
    Transform2d transform = new Transform2d();
    // Translating by minus the origin makes clip coordinates relative to it; a drop then
    // translates by the drop point, so the shapes keep the same offset from the pointer.
    if (m_Origin!=null)
      transform.preConcatenate(Transform2d.getTranslateInstance(-m_Origin.x,-m_Origin.y));
    return createTransferable(transform);
	  }

	/**
	 * The clip's shapes are cloned rather than inserted directly, and the new shapes become the
	 * selection, which is cleared first. The change event fires even when reading the clip failed,
	 * which leaves an empty selection.
	 */
	public void importData(Transferable transferable,Transform2d transform,Layer layer)
  	{
    Selection selection = m_Document.getSelection();
		selection.clear();
		Toolkit tk = Toolkit.getDefaultToolkit(); // Get Toolkit

		ShapeSpace targetSpace = m_Document.getShapeSpace();
    ShapeGroup targetRoot = targetSpace.getActiveGroup();
		try {
			ShapeSpace clip = (ShapeSpace)transferable.getTransferData(m_Flavor);
			Iterator i = clip.getRootGroup().iterator();
			while (i.hasNext())
			  {
				DraftShape shape = (DraftShape) i.next();
        DraftShape clone = (DraftShape) shape.clone();
				clone.transform(transform,null,true,false);
				clone.beInSpace(targetSpace,layer);
				selection.add(clone);
				targetRoot.add(clone);
				}
			targetSpace.updateVariables();
			}
		catch (UnsupportedFlavorException ufe)
		{ System.out.println("No valid data on clip board."); }
		catch (IOException e){ e.printStackTrace(); }
		selection.fireSelectionChangedEvent();
		}

	protected boolean importData(Transferable transferable,JComponent target,Point location)
    throws UnsupportedFlavorException,IOException
  	{
  	DocumentView view = (DocumentView)target;
  	// The drop location is converted from view to world coordinates and used as the translation;
  	// no layer is passed here.
  	Point2d origin = (Point2d)view.viewToWorld(location);
  	Transform2d transform = TransformFactory.getTranslateInstance(origin.x,origin.y);
  	importData(transferable,transform,null);
  	m_Document.markDirty("Drop");
  	return true;
  	}
  
	protected boolean canImport(JComponent target,DataFlavor[] flavors)
  {
		for (DataFlavor flavor : flavors) 
    {
			if (m_Flavor.equals(flavor)) 
        return true;
		}
		return false;
	}

	protected void removeDataFromSource(JComponent source,DragSourceDropEvent dsde)
	{
		m_Document.m_RuleSolver.deleteSelection();
		m_Document.markDirty("Remove");
	}

	/**
	 * Scales the clip uniformly to fit width by height and writes into p where the world origin
	 * lands in the icon. For example, extents of 200 by 100 in an 86 by 116 icon give sx 0.43, sy
	 * 1.16 and s 0.43, and centring gives ax 0 and ay (116-43)/2 = 36.5.
	 */
	public Image createIcon(Transferable transferable,int width,int height,boolean center,Point p)
	  {
	  Image image = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
	  try {
			ShapeSpace clip = (ShapeSpace)transferable.getTransferData(m_Flavor);
			ShapeGroup root = clip.getRootGroup();

	  // Calculate bounding rectangle and compute scale and translation factors
	  Rectangle2d r = root.getExtents(new Transform2d(),false);
	  
		double sx = (double)width/(r.x2-r.x1);
		double sy = (double)height/(r.y2-r.y1);
		double s = Math.min(sx,sy);
		double ax = 0;
		double ay = 0;
		if (center)
		  {
		  // width*s/sx equals the scaled extent width, so ax and ay are half the unused space on
		  // each axis.
		  ax = (width-width*s/sx)/2.0;
		  ay = (height-height*s/sy)/2.0;
		  }
		
	  Transform2d tm = new Transform2d();
	  // Applied in order: move the extents' corner to zero, scale, then shift for centring.
	  tm.preConcatenate(Transform2d.getTranslateInstance(-r.x1,-r.y1));
	  tm.preConcatenate(Transform2d.getScaleInstance(s,s));
	  tm.preConcatenate(Transform2d.getTranslateInstance(ax,ay));
		Point2d op = tm.transform(new Point2d(0,0));
	  p.x = (int) op.x;
	  p.y = (int) op.y;
	  Graphics2D g = (Graphics2D)image.getGraphics();
		DraftView.setQualityHints(g);
 	  g.setTransform(tm);
 	  ColoredImage.setUseInverseColor(false,Color.BLACK,Color.WHITE);
    m_Document.getShapeSpace().clearAllCaches();
 	  clip.getRootGroup().paint(g);
 	  ((TallaVanApplication)m_Document.getApplication()).reconfigureAll();
			}
		catch (UnsupportedFlavorException ufe){}
		catch (IOException e){e.printStackTrace();}
	  // If reading the clip fails, the image is returned blank and transparent at the requested
	  // size.
	  return image;
		}

	// starts dragging the selection out of the view that sent e (the pointer left the view while moving shapes)
	public void startDrag(MouseEvent e)
		{
		// A recognizer with empty listener hooks and a gesture event built from e let a drag start
		// from an ordinary mouse event.
		final JComponent view = (JComponent)e.getSource();
		DragSource source = DragSource.getDefaultDragSource();
		DragGestureRecognizer recognizer = new DragGestureRecognizer(source,view,DnDConstants.ACTION_COPY_OR_MOVE)
			{
			protected void registerListeners() {}
			protected void unregisterListeners() {}
			};
		DragGestureEvent event = new DragGestureEvent(recognizer,DnDConstants.ACTION_MOVE,e.getPoint(),Collections.singletonList(e));
		startDrag(source,event,createTransferable(view,e),new DragSourceAdapter()
			{
			public void dragDropEnd(DragSourceDropEvent dsde)
				{
				// Only a successful move removes the originals; a copy leaves them in place.
				if (dsde.getDropSuccess() && dsde.getDropAction()==DnDConstants.ACTION_MOVE)
					removeDataFromSource(view,dsde);
				}
			});
		}

	/**
	 * Composes a 90 by 120 drag image: the base icon, then the clip preview inset by 2 pixels and
	 * clipped to a page outline with its top-right corner cut by 33 pixels, then the overlay on
	 * top. The pointer hotspot is at 16,16.
	 */
	protected void startDrag(DragSource source,DragGestureEvent event,Transferable transferable,DragSourceListener dsl)
		{
    int c = 33;
		int h = 120;
		int w = 90;
		Image bg = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
    GeneralPath gp = new GeneralPath();
    gp.moveTo(0,0);
    gp.lineTo(w-c,0);
    gp.lineTo(w,c);
    gp.lineTo(w,h);
    gp.lineTo(0,h);
		Graphics2D g = (Graphics2D)(bg.getGraphics());
		
		g.drawImage(m_ClipIconBase,0,0,null);
		g.setClip(gp);
		Image image = createIcon(transferable,w-4,h-4,true,new Point());
		g.drawImage(image,2,2,null);
  	g.setClip(null);
		g.drawImage(m_ClipIconOverlay,0,0,null);

		source.startDrag(event,DragSource.DefaultCopyNoDrop,bg,new Point(16,16),
		  transferable,dsl);
		}
	  
  }
