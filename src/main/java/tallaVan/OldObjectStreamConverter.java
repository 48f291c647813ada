/*
 * Reads a shape space saved with the older element classes from an object stream and rebuilds the
 * document's content in the newer element model. convert reads the next stream object as a
 * ShapeSpace, sizes the progress dialog by its element count and converts the shapes. It then
 * rewrites the document's grid, coordinate system and line style lists in place, and turns
 * variable values that point at old elements into names or converted objects. Afterwards it checks
 * integrity, attaches the undoer, reorders the grid list and picks a current layer if none is set.
 */
package tallaVan;

import jApp.ProgressDialog;
import jApp.Unit;
import jApp.Variable;
import jApp.WindowState;

import tallaVan.dialogs.StatisticsDialog;
import tallaVan.elements.BackGroundImage;
import tallaVan.elements.CoordinateSystem;
import tallaVan.elements.FillPattern;
import tallaVan.elements.Grid;
import tallaVan.elements.Layer;
import tallaVan.elements.LineStyle;
import tallaVan.elements.ShapeSpace;
import tallaVan.elements.TextPrimitive;
import tallaVan.elements.ViewState;

import java.awt.Color;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.LinkedList;

public class OldObjectStreamConverter
{
  /**
   * Target document; convert replaces its shape space and rewrites its grid, coordinate system,
   * line style and variable contents.
   */
  private DraftDocument      m_Document;
  /**
   * Source of the serialized ShapeSpace; convert reads exactly one object from it.
   */
  private ObjectInputStream  m_Stream;

  public OldObjectStreamConverter(DraftDocument doc, ObjectInputStream stream)
  {
    m_Document = doc;
    m_Stream   = stream;
  }

  /**
   * Replaces each grid in the document's list with the result of its convertToNewElements, keeping
   * the order.
   */
  private void convertGrids()
  {
    LinkedList<Grid> olds = (LinkedList)m_Document.m_Grids.getValue();
    LinkedList       news = new LinkedList();

    for(Grid old : olds)
      news.add(old.convertToNewElements());

    // The converted items are collected in a second list first, because clearing or modifying the
    // list during the for-each loop would throw ConcurrentModificationException. Refilling the
    // same list keeps the instance held by the document's variable.
    olds.clear();
    olds.addAll(news);
  }

  /**
   * Same in-place replacement as convertGrids, applied to the coordinate system list.
   */
  private void convertCoordinateSystems()
  {
    LinkedList<CoordinateSystem> olds = (LinkedList)m_Document.m_CoordinateSystems.getValue();
    LinkedList                   news = new LinkedList();

    for(CoordinateSystem old : olds)
      news.add(old.convertToNewElements());

    olds.clear();
    olds.addAll(news);
  }

  /**
   * Same in-place replacement as convertGrids, applied to the line style list.
   */
  private void convertLineStyles()
  {
    LinkedList<LineStyle> olds = (LinkedList)m_Document.m_LineStyles.getValue();
    LinkedList            news = new LinkedList();

    for(LineStyle old : olds)
      news.add(old.convertToNewElements());

    olds.clear();
    olds.addAll(news);
  }

  private void convertVariables()
  {
    // Names are copied into a sorted list, so variables are processed and logged in alphabetical
    // order.
    LinkedList<String> list = new LinkedList(m_Document.getVariables().keySet());
    Collections.sort(list);

    for(String name : list)
    {
      Variable variable = (Variable)m_Document.getVariables().get(name);
      Object   value    = variable.getValue();

      // A NaN double becomes 0 before conversion; other doubles pass through convertToNewElements
      // unchanged.
      if (value instanceof Double && ((Double)value).isNaN()) value = new Double(0);
      // List values are converted element by element and written back with set, so the variable
      // keeps the same list object. Any other value is converted and stored with setValue.
      if (value instanceof LinkedList)
      {
        LinkedList items = (LinkedList)value;
        System.out.println("variable(list) '"+name);
        for(int i=0;i<items.size();i++)
        {
          Object cvalue = convertToNewElements(items.get(i));
          System.out.println("--value: '"+cvalue+"'");
          items.set(i, cvalue);
        }
      }
      else
      {
        Object cvalue = convertToNewElements(value);
        System.out.println("variable '"+name+"' value '"+cvalue+"'");
        variable.setValue(cvalue);
      }
    }
  }

  /**
   * Maps one old value to its new form. References to units, grids, layers, line styles,
   * coordinate systems and fill patterns become their names. Statistics entries, background images
   * and view states are converted. Text primitives become null, and anything else is returned
   * unchanged. The checks run in order and the first match wins.
   */
  private Object convertToNewElements(Object object)
  {
    if (object instanceof StatisticsDialog.StatisticsEntry) return ((StatisticsDialog.StatisticsEntry)object).convertToNewElements();
    if (object instanceof Unit            )  return ((Unit)object).getName();
    if (object instanceof tallaVan.elements.Grid) return ((Grid)object).getName();
    if (object instanceof tallaVan.elements.Layer) return ((Layer)object).getName();
    if (object instanceof tallaVan.elements.LineStyle) return ((LineStyle)object).getName();
    if (object instanceof tallaVan.elements.TextPrimitive) return null;
    if (object instanceof tallaVan.elements.CoordinateSystem) return ((CoordinateSystem)object).getName();
    if (object instanceof tallaVan.elements.FillPattern) return ((FillPattern)object).getName();
    if (object instanceof tallaVan.elements.BackGroundImage) return ((BackGroundImage)object).convertToNewElements();
    if (object instanceof tallaVan.elements.ViewState) return ((ViewState)object).convertToNewElements();
    if (object instanceof WindowState)
    {
      WindowState wstate = (WindowState)object;
      // The window state's extended state is cast to ViewState, so an extended state of any other
      // type throws ClassCastException.
      return new WindowState(wstate, ((ViewState)wstate.getExtendedState()).convertToNewElements());
    }
    return object;
  }

  /**
   * Exceptions from reading the stream or from the shape conversion propagate to the caller; only
   * the integrity check below is guarded.
   */
  public void convert(ProgressDialog progress) throws Exception
  {
    ShapeSpace oldElements = (ShapeSpace)m_Stream.readObject();
    // The element count becomes the progress maximum that convertToNewElements(progress) advances
    // against.
    long max = oldElements.countElements();

    progress.setNote("Converting document...");
    progress.setMaxProgres(max);
    progress.setProgress(0);
    m_Document.m_ShapeSpace = oldElements.convertToNewElements(progress);
    convertGrids();
    convertCoordinateSystems();
    convertLineStyles();
    convertVariables();

    // check document integrity after reading
    try
    {
      // A failure here is printed and ignored, so loading continues with whatever the check left
      // in place.
      m_Document.m_ShapeSpace.checkAndFixIntegrity();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      System.out.println("After readFromStream()!");
    }
    // The converted line style list is passed here, so convertLineStyles must run before this
    // call.
    m_Document.m_ShapeSpace.useUndoer(m_Document.m_Undoer, m_Document.m_LineStyles);

    // move the empty "NONE" grid to the front of the list
    LinkedList<tallaVan.e2.Grid> grids = (LinkedList)m_Document.m_Grids.getValue();
    // i is the grid's position in the list. The i>0 test leaves a matching grid that is already
    // first untouched.
    int i = 0;
    for(tallaVan.e2.Grid g : grids)
    {
      // The match needs all four conditions. For example, an invisible grid named "NONE" with
      // spacing 0.0 at index 2 is moved to index 0 and recoloured black, and a visible one with
      // that name stays where it is.
      if ("NONE".equals(g.m_Name) && !g.m_Visible && g.m_Spacing == 0.0 && i>0)
      {
        // The loop breaks right after the remove, so the for-each iterator is never advanced over
        // the changed list.
        grids.remove(g);
        grids.addFirst(g);
        g.m_Color = Color.BLACK;
        break;
      }
      i++;
    }

    // With no current layer, the name of the shape space's layer 0 is used, which requires at
    // least one layer.
    if (m_Document.getCurrentLayer() == null)
    {
      System.out.println("changing current layer");
      m_Document.m_CurrentLayer.setValue(m_Document.getShapeSpace().getLayer(0).getName());
    }
  }
}
