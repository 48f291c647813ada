/*
 * Sample plugin that shows the API at work: it walks the elements of every open document, reads
 * the selection, creates a line on a named layer, and builds a dialog bound to a plugin variable
 * when its menu action fires.
 */
package com.tallavan.plugins.example1;

import com.tallavan.elements.Document;
import com.tallavan.elements.Element;
import com.tallavan.elements.Layer;
import com.tallavan.elements.Line;
import com.tallavan.elements.LineStyle;
import com.tallavan.math2d.Math2d;
import com.tallavan.plugin.Plugin;
import com.tallavan.uikit.ActionListener;
import com.tallavan.uikit.Button;
import com.tallavan.uikit.Dialog;
import com.tallavan.uikit.UIKitInstance;

import java.awt.Color;

public class Example1 extends Plugin
{
  public void example()
  {
    for (Document d : getApplication().getDocuments()) {
      processAllElements(d.getElements());
    }
  }

  public void processAllElements(Iterable<Element> elements)
  {
    // Null ends the recursion; elements with no children, such as the anonymous Element in test,
    // return null.
    if (elements == null) return;
    for (Element elem : elements) {
      System.out.println("Example1/processAllElements " + elem.getClass().getCanonicalName());
      processOneElement(elem);
      // Depth-first: each element is handled before its children.
      processAllElements(elem.getElements());
    }
  }


  public void processSelection()
  {
    for (Element elem : getDocument().getSelection().getElements()) {
      System.out.println(elem.getClass().getCanonicalName());
    }
  }

  public void processOneElement(Element element)
  {
  }

  public void test()
  {
    new Element() {
      public Iterable<Element> getElements()
      {
        return null;
      }
    };
  }

  public void onLoad()
  {
    // Registers test_var as a numeric variable holding 1.0 before any action uses it.
    getVariable("test_var", 1.);
  }

  public void onCreateWindow()
  {

  }

  public void example2()
  {
    LineStyle linestyle = newLineStyle("", 1.0, null, Color.black);

    Layer layer = getLayer("LAYER-1");

    // Builds a two-point open line from (0,0) to (100,100) in the new style; addElement then
    // inserts it into LAYER-1.
    Line line = newLineElement(linestyle, Math2d.point2d(0, 0), Math2d.point2d(100, 100));

    addElement(layer, line);

    markDirty("Test Command");
  }

  public void onAct()
  {
    System.out.println("PLUGING ON ACT");
    getVariable("test_var", 1.).setValue(3.14);

    Dialog dlog = UIKitInstance.newDialog("Test");

    // All three fields bind to the same variable, and once it exists the initial-value argument is
    // ignored.
    dlog.add(UIKitInstance.newTextField(getVariable("test_var", 1.), 12, 10), "wrap");
    dlog.add(UIKitInstance.newTextField(getVariable("test_var", 1.), 12, 10), "wrap");
    dlog.add(UIKitInstance.newTextField(getVariable("test_var", 1.), 12, 10), "wrap");


    Button btn = UIKitInstance.newButton("Button");
    btn.addActionListener(new ActionListener() {
      public void onAction()
      {
        processSelection();
      }
    });
    dlog.add(btn, "wrap");

    dlog.showDialog();
  }
}
