/*
 * Inserts text at a picked base point and rotates it to a picked line angle. Every solve builds a
 * new primitive from the text editor's current primitive, but paint draws nothing, so tentative
 * solves give no preview.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.e2.TextPrimitive;
import tallaVan.e2.TransformMode;

import java.awt.Graphics2D;

/**
 * Text input from a base point and a line angle.
 *
 */
public class TextRule2 extends DraftRule implements ArgTypes
{
   private Point2d p;
   TextPrimitive text;

   @Override
   public void solve(boolean tentative)
   {
      this.p = solver.getArgPoint2d("enter base point");
      double lineAngle = solver.getArgAngle("line angle");
      solver.argsDone();
      text = new TextPrimitive(p, m_Document.m_TextEditor.getTextPrimitive());

      // The primitive is inserted and handed to the editor first; only then is its position set to
      // p and rotated about p in POSITION_ONLY mode.
      if(!tentative)
      {  m_Document.insertNewShape("Insert text", text);
         m_Document.m_TextEditor.edit(text);
         text.setPosition(p);
         Transform2d r = TransformFactory.getRotateInstance(lineAngle, p);
         text.transform(r, TransformMode.POSITION_ONLY, true, false);
      }
   }

   @Override
   public void paint(Graphics2D g, DocumentView view)
   {
   }
}
