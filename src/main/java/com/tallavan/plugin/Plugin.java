/*
 * Base class for plugins. The host calls onInit with a name and a document, and from then on the
 * plugin reads and creates drawing content through helpers that forward to that document proxy.
 * Named variables are created on first request and kept per plugin, and each gets an observer that
 * marks the document dirty when its value changes. Menu actions add items whose clicks run onAct,
 * which subclasses override along with onLoad and onCreateWindow.
 */
package com.tallavan.plugin;

import com.tallavan.elements.Application;
import com.tallavan.elements.Document;
import com.tallavan.elements.Element;
import com.tallavan.elements.Layer;
import com.tallavan.elements.Line;
import com.tallavan.elements.LineStyle;
import com.tallavan.math2d.Point2d;
import com.tallavan.plugin.proxies.DocumentProxy;
import com.tallavan.uikit.NumericVariable;
import com.tallavan.uikit.SimpleVariable;
import com.tallavan.uikit.Variable;
import com.tallavan.uikit.VariableObserver;

import jApp.DocumentWindow;

import tallaVan.DraftWindow;
import tallaVan.TallaVanApplication;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Base plugin class
 *
 */
public class Plugin
{
  public enum MenuGroup
  {
    // not implemented yet
    PLUGINS,
  }

  /**
   * Set only by onInit; the menu helpers, the variable observers and the document utilities all
   * use it, so onInit must run first.
   */
  private DocumentProxy m_Document;
  private String m_Name;
  /**
   * Variables keyed by name; an entry is never replaced, so a later request with a different
   * initial value gets the first variable created.
   */
  private HashMap<String, Variable> m_Variables = new HashMap<String, Variable>();

  public List<String> getVariableNames()
  {
    // Copies the keys into a new list that callers may change freely; the order follows HashMap
    // iteration, not creation order.
    List<String> variableNames = new LinkedList<String>();
    variableNames.addAll(m_Variables.keySet());
    return variableNames;
  }

  public Variable getVariable(String name)
  {
    return m_Variables.get(name);
  }

  public Variable getVariable(String name, Object initValue)
  {
    // A call made with a Number-typed argument binds to the numeric overload at compile time, so
    // this branch catches Numbers passed as Object.
    if (initValue instanceof Number) {
      return getVariable(name, (Number) initValue);
    }
    Variable variable = m_Variables.get(name);
    // Creates the variable only on the first request; an existing variable of any type is returned
    // and initValue is ignored.
    if (variable == null) {
      variable = new SimpleVariable(initValue);
      m_Variables.put(name, variable);
      variable.addObserver(new VariableObserver() {
        @Override
        public void valueChanged(Variable var) {
          m_Document.markDirty();
        }
      });
    }
    return variable;
  }

  public Variable getVariable(String name, Number initValue)
  {
    Variable variable = m_Variables.get(name);
    if (variable == null) {
      variable = new NumericVariable(initValue);
      m_Variables.put(name, variable);
      variable.addObserver(new VariableObserver() {
        @Override
        public void valueChanged(Variable var) {
          m_Document.markDirty();
        }
      });
    }
    return variable;
  }

  public String getName()
  {
    return m_Name;
  }

  /**
   * Callback to initialize the plugin.
   *
   * @param name     name of the plugin
   * @param document document
   */
  public void onInit(String name, Document document)
  {
    m_Name = name;
    // The cast requires the host to pass a DocumentProxy; any other Document implementation fails
    // here with ClassCastException.
    m_Document = (DocumentProxy) document;
  }

  public Application getApplication()
  {
    return TallaVanApplication.getApplication().getApplicationProxy();
  }

  public Document getDocument()
  {
    return m_Document;
  }

  public Action addMenuAction(String title)
  {
    return addMenuAction(MenuGroup.PLUGINS, title, "");
  }

  public Action addMenuAction(String title, String tooltip)
  {
    return addMenuAction(MenuGroup.PLUGINS, title, tooltip);
  }

  public Action addMenuAction(MenuGroup group, String title)
  {
    // The default tooltip is "Plugin " plus the title, so the title Export gives "Plugin Export";
    // the title-only form passes an empty string instead.
    return addMenuAction(group, title, "Plugin " + title);
  }

  public Action addMenuAction(MenuGroup group, String title, String tooltip)
  {
    // One Action is shared by every menu item created below, so enabling or renaming it affects
    // all those windows at once.
    AbstractAction action = new AbstractAction(title) {
      {
        putValue(Action.SMALL_ICON, jApp.Application.getNullIcon());
      }

      public void actionPerformed(ActionEvent ae) {
        // Any Throwable from onAct is logged to stderr rather than propagated, so a failing plugin
        // does not escape into Swing event handling.
        try {
          onAct();
        } catch (Throwable ex) {
          System.err.println("Pluging '" + getName() + "' onAct() threw an exception " + ex);
          ex.printStackTrace();
        }
      }
    };
    // Adds a separate menu item to each window open at this moment, casting each one to
    // DraftWindow; windows opened later are not reached by this loop.
    for (DocumentWindow w : m_Document.getDocument().getWindows()) {
      DraftWindow dw = (DraftWindow) w;
      JMenuItem menuItem = new JMenuItem();
      menuItem.setAction(action);
      if (tooltip != null) {
        menuItem.setToolTipText(tooltip);
      }
      dw.addToToolMenu(menuItem);
    }
    return action;
  }

  /**
   * Subclasses override this; it runs when any menu item from addMenuAction is chosen.
   */
  public void onAct()
  {
  }

  public void onLoad()
  {
  }

  public void onCreateWindow()
  {
  }

  // Utilities

  public LineStyle newLineStyle(String strLineStyleName, double dScreenWidth, double[] linePattern, Color color)
  {
    return m_Document.newLineStyle(strLineStyleName, dScreenWidth, linePattern, color);
  }

  public Line newLineElement(LineStyle linestyle, Point2d... points)
  {
    return m_Document.newLineElement(linestyle, points);
  }

  public Line newLineElement(LineStyle linestyle, boolean close, Point2d... points)
  {
    return m_Document.newLineElement(linestyle, close, points);
  }

  public void addElement(Element element)
  {
    m_Document.addElement(element);
  }

  public void addElement(Layer layer, Element element)
  {
    m_Document.addElement(layer, element);
  }

  public Layer getLayer(String name)
  {
    return m_Document.getLayer(name);
  }

  public Layer getCurrentLayer()
  {
    return m_Document.getCurrentLayer();
  }

  public LineStyle getLineStyle(String name)
  {
    return m_Document.getLineStyle(name);
  }

  public LineStyle getCurrentLineStyle()
  {
    return m_Document.getCurrentLineStyle();
  }

  public void markDirty(String cmdname)
  {
    m_Document.markDirty(cmdname);
  }
}
