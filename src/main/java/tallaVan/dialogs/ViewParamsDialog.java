/*
 * Lets the user edit a view's rotation, zoom and center in the document's user coordinate system.
 * showDialog converts the view's world values into that system and fills the fields. On return
 * value 0 it converts the edited values back and applies them with setView.
 */
package tallaVan.dialogs;

import jApp.DoubleVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Unit;

import tallaVan.DraftDocument;
import tallaVan.DraftView;
import tallaVan.e2.CoordinateSystem;

import javax.swing.JPanel;

public final class ViewParamsDialog extends ModalDialog
{
private DraftDocument document;
/**
 * Bound to the entry fields; each accepts any finite double.
 */
private DoubleVariable centerX,centerY,zoom,rotation;


//------------------------------------------------------------
public ViewParamsDialog(DraftDocument document)
{
super(document,"View Parameters");
this.document=document;
JPanel topbox=PartFactory.createVerticalBox();

centerX=new DoubleVariable(0,-Double.MAX_VALUE,Double.MAX_VALUE);
centerY=new DoubleVariable(0,-Double.MAX_VALUE,Double.MAX_VALUE);
rotation=new DoubleVariable(0,-Double.MAX_VALUE,Double.MAX_VALUE);
// Shown in percent; starts at 1 before showDialog fills it.
zoom=new DoubleVariable(1,-Double.MAX_VALUE,Double.MAX_VALUE);

PartFactory.Alligner a=new PartFactory.Alligner();

JPanel box1=PartFactory.createVerticalBox("View Parameter in UCS");
box1.add(PartFactory.createEntryField(a,"Rotation",80,null,rotation,document.getPreferredAngleUnit()));
box1.add(PartFactory.createEntryField(a,"Zoom",80,null,zoom,Unit.PERCENT));
box1.add(PartFactory.createEntryField(a,"Center X",80,null,centerX,document.getPreferredUnit()));
box1.add(PartFactory.createEntryField(a,"Center Y",80,null,centerY,document.getPreferredUnit()));
topbox.add(box1);

topbox.add(createOkCancelPanel(this));

// Called after all four fields are added to the aligner.
a.allign();
setContent(topbox);
}

public void showDialog(DraftView view)
{
CoordinateSystem ucs=document.getCoordinateSystem();

Point2d p=view.getCenter();
// The view's rotation is negated here and again in setView, so the field shows the opposite sign
// of the view's stored angle.
double r=-view.getRotation();
double z=view.getZoom();

p=ucs.toUCS(p);
r=ucs.toUCSa(r);

centerX.setValue(p.x);
centerY.setValue(p.y);
rotation.setValue(r);
zoom.setValue(z);

super.showDialog();
// Any other return value leaves the view untouched.
if (getReturnValue()==0)
   {
   // Writes into the Point2d returned by toUCS before converting back.
   p.x=centerX.doubleValue();
   p.y=centerY.doubleValue();
   p=ucs.toWCS(p);
   r=ucs.toWCSa(rotation.doubleValue());
   z=zoom.doubleValue();

   // A zero zoom is replaced by 1; negative values pass through.
   if (z==0) z=1;

   view.setView(p,z,-r);
   }
}

}
