/*
 * Places a text primitive at a picked base point and, in angle mode, rotates it by a picked
 * baseline angle about that point. When ConfigParameters.enterTextFirstMode is on, every solve
 * rebuilds a preview primitive from the text editor's current primitive, and paint draws it.
 * Otherwise the primitive is built only on the final solve, and the editor is opened on it
 * afterwards. In both modes the final solve inserts the primitive and then clears the field.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.e2.TextPrimitive;
import tallaVan.e2.TransformMode;

import java.awt.Graphics2D;

import javax.swing.SwingUtilities;

/**
 * Text input from a single point, optionally followed by a baseline angle.
 *
 */
public class TextRule1 extends DraftRule implements ArgTypes
{
   private Point2d m_Position;
   private double m_Angle;
   private boolean m_AngleMode;
   private TextPrimitive m_NewTextPrimitive;

   /**
    * The edit call is queued with invokeLater, so it runs on the Swing event thread after pending
    * events rather than inside solve.
    */
   private void openEditor(final TextPrimitive text)
   {   SwingUtilities.invokeLater(new Runnable()
      {   @Override
          public void run()
         {   m_Document.m_TextEditor.edit(text);
         }
      });
   }

   /**
    * Create a new TextRule to enter a text primitive at the specified location.
    * @param angleMode set true to enter the angle of the text.
    */
   public TextRule1(boolean angleMode)
   {   m_AngleMode = angleMode;
   }
   @Override
   public void solve(boolean tentative)
   {
      m_Position = solver.getArgPoint2d("enter base point");
      if (m_AngleMode)
         m_Angle = solver.getArgAngle("baseline angle");
      solver.argsDone();

       if(ConfigParameters.enterTextFirstMode())
       {    m_NewTextPrimitive = new TextPrimitive(m_Position, m_Document.m_TextEditor.getTextPrimitive());
         if (m_AngleMode)
            m_NewTextPrimitive.transform(TransformFactory.getRotateInstance(m_Angle, m_Position), TransformMode.POSITION_ONLY, true, false);

       }

      if (!tentative)
      {
         // Null here only when text-first mode is off, so only that mode opens the editor on the
         // new text.
         if(m_NewTextPrimitive == null)
         {   m_NewTextPrimitive = new TextPrimitive(m_Position, m_Document.m_TextEditor.getTextPrimitive());
            if (m_AngleMode)
               m_NewTextPrimitive.transform(TransformFactory.getRotateInstance(m_Angle, m_Position), TransformMode.POSITION_ONLY, true, false);

            openEditor(m_NewTextPrimitive);  //so here we'll open the editor
         }
         m_Document.insertNewShape("Insert Text", m_NewTextPrimitive);
         // Clearing the field stops paint from drawing a stale preview and makes the next final
         // solve build a fresh primitive.
         m_NewTextPrimitive = null;

      }
   }

   @Override
   public void paint(Graphics2D g, DocumentView view)
   {   if(ConfigParameters.enterTextFirstMode())
      {  if(m_NewTextPrimitive != null)
            m_NewTextPrimitive.paint(g, m_Document.getAsNewContext(), null);
      }
   }
}
