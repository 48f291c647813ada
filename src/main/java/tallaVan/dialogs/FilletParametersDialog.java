/*
 * Builds a modal dialog for the fillet and chamfer tools. Each setting is a typed variable that is
 * registered with the document under a string key and also kept in a field. The constructor binds
 * each variable to an entry field, a radio button or a checkbox. Tool code reads the values back
 * through the getters, which multiply lengths and the radius by the document's coordinate-system
 * scale. The variables must exist before the widgets that bind to them are created.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Unit;

import tallaVan.DraftDocument;
import tallaVan.icons.Icons;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public final class
    FilletParametersDialog extends ModalDialog
{
  /**
   * Kept only so the length getters can read the coordinate-system scale when they are called.
   */
  private DraftDocument document;

  /**
   * The default is 5 converted from millimetres into the internal unit, and the value is bounded
   * below by 0.
   */
  private DoubleVariable filletRadius;

  private DoubleVariable chamferLength, chamferLength1, chamferLength2, chamferAngle;

  /**
   * The four radio buttons write the values 0 to 3 into this variable, and getChamferMode exposes
   * it as an int.
   */
  private LongVariable chamferMode;

  private BooleanVariable trimFirst, trimSecond;

  public
    FilletParametersDialog( DraftDocument doc )
  {
    super( doc, "Fillet Parameters" );
    document = doc;
    // Each call registers the variable under its key and assigns it to its field in the same
    // expression, so the getters and the document share one object.
    doc.addVariable( "FILLET_RADIUS",
                     filletRadius = new DoubleVariable( Unit.MM.convertFrom(5), 0d, Double.MAX_VALUE )
                   );
    doc.addVariable( "FILLET_TRIM_FIRST",
                     trimFirst = new BooleanVariable( true )
                   );
    doc.addVariable( "FILLET_TRIM_SECONF",
                     trimSecond = new BooleanVariable(true)
                   );
    doc.addVariable( "CHAMFER_LENGTH",
                     chamferLength = new DoubleVariable( Unit.MM.convertFrom(10), 0d, Double.MAX_VALUE )
                   );
    doc.addVariable( "CHAMFER_LENGTH1",
                     chamferLength1 = new DoubleVariable( Unit.MM.convertFrom(7), 0d, Double.MAX_VALUE )
                   );
    doc.addVariable( "CHAMFER_LENGTH2",
                     chamferLength2 = new DoubleVariable( Unit.MM.convertFrom(7), 0d, Double.MAX_VALUE )
                   );
    doc.addVariable( "CHAMFER_ANGLE",
                     chamferAngle = new DoubleVariable( Unit.DEG.convertFrom(45), 0d, Double.MAX_VALUE )
                   );
    doc.addVariable( "CHAMFER_MODE",
                     chamferMode = new LongVariable( 0L, 0L, 3L )
                   );

    JPanel topbox = PartFactory.createVerticalBox();
    // One aligner is shared by every labelled field and checkbox in all three boxes, so their
    // labels line up across the boxes.
    PartFactory.Alligner aligner = new PartFactory.Alligner();

    JPanel box1 = PartFactory.createVerticalBox("Fillet/Chamfer Parameters" );
    // Lengths are shown in the document's preferred length unit; the angle field uses the
    // preferred angle unit instead.
    box1.add(PartFactory.createEntryField( aligner, "Radius", 80, null, filletRadius, doc.getPreferredUnit() ));

    JPanel box2 = PartFactory.createHorizontalBox( "Chamfer Parameters" );
    JPanel box20 = PartFactory.createVerticalBox();
    box2.add(box20);
    box20.add(PartFactory.createEntryField( aligner, "Length", 80, null, chamferLength, doc.getPreferredUnit() ));
    box20.add(PartFactory.createEntryField( aligner, "Length 1", 80, null, chamferLength1, doc.getPreferredUnit() ));
    box20.add(PartFactory.createEntryField( aligner, "Length 2", 80, null, chamferLength2, doc.getPreferredUnit() ));
    box20.add(PartFactory.createEntryField( aligner, "Angle", 80, null, chamferAngle, doc.getPreferredAngleUnit() ));
    JPanel box21 = PartFactory.createVerticalBox();
    box2.add(box21);
    JPanel box210 = PartFactory.createHorizontalBox();
    box21.add(box210);
    // All four buttons are bound to chamferMode, each with its own value. They are laid out as two
    // rows of two, and the icons are loaded through the Icons class.
    box210.add(PartFactory.createRadioButton( new ImageIcon( Icons.clss.getResource("chamferL.gif")), 0, null, chamferMode, 0L ));
    box210.add(PartFactory.createRadioButton( new ImageIcon( Icons.clss.getResource("chamferLA.gif")), 0, null, chamferMode, 1L ));
    JPanel box211 = PartFactory.createHorizontalBox();
    box21.add(box211);
    box211.add(PartFactory.createRadioButton( new ImageIcon( Icons.clss.getResource("chamferAL.gif")), 0, null, chamferMode, 2L ));
    box211.add(PartFactory.createRadioButton( new ImageIcon( Icons.clss.getResource("chamferL1L2.gif")), 0, null, chamferMode, 3L ));


    JPanel box3 = PartFactory.createVerticalBox("Trim Fillet/Chamfer" );
    box3.add(PartFactory.createCheckBox( aligner, "Trim first shape", trimFirst ));
    box3.add(PartFactory.createCheckBox( aligner, "Trim second shape", trimSecond ));

    // Alignment runs only after every aligned field and checkbox has been added, because fields
    // added later would not be included.
    aligner.allign();
    topbox.add(box1);
    topbox.add(box2);
    topbox.add(box3);
    topbox.add(ModalDialog.createOkCancelPanel(this));
    setContent(topbox);

  }

  public int getChamferMode()
  { return (int)chamferMode.intValue(); }

  /**
   * The angle is returned without scaling, unlike the lengths.
   */
  public double getChamferAngle()
  { return (double)chamferAngle.doubleValue(); }

  /**
   * The stored internal value is multiplied by the scale. For example, a stored 10 with a scale of
   * 0.5 returns 5.
   */
  public double getChamferLength()
  { return (double)chamferLength.doubleValue()*document.getCoordinateSystem().getScale(); }

  public double getChamferLength1()
  { return (double)chamferLength1.doubleValue()*document.getCoordinateSystem().getScale(); }

  public double getChamferLength2()
  { return (double)chamferLength2.doubleValue()*document.getCoordinateSystem().getScale(); }

  public double getFilletRadius()
  { return (double)filletRadius.doubleValue()*document.getCoordinateSystem().getScale(); }

  public boolean getTrimFirst()
  { return (boolean)trimFirst.booleanValue(); }

  public boolean getTrimSecond()
  { return (boolean)trimSecond.booleanValue(); }

}
