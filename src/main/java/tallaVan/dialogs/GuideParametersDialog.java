/*
 * Builds a modal dialog for guide options: whether to create temporary reference marks, and which
 * layer new marks go into. Both options are registered as document variables. The "Delete All"
 * button closes the dialog with the DELETE_TEMPS code, and showDialog then removes every temporary
 * ReferenceMark from the document. The layer combo box gets its model the first time the dialog is
 * shown. getInsertLayer resolves the stored layer name into a Layer.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;

import tallaVan.DraftDocument;
import tallaVan.LayerCellRenderer;
import tallaVan.LayersComboBoxModel;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.ReferenceMark;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public final class GuideParametersDialog extends ModalDialog
{
  private BooleanVariable createTempRefMarks;

  /**
   * The value "<current>" stands for the document's current layer; any other value is taken as a
   * layer name.
   */
  private StringVariable insertInLayer;

  private DraftDocument document;

  private LayersComboBoxModel layersComboBoxModel;

  private JComboBox layersComboBox;

  public 
      GuideParametersDialog( DraftDocument doc ) 
  {
    super( doc, "Guide Parameters" );

    document = doc;

    JPanel topbox = PartFactory.createVerticalBox();

    doc.addVariable( "REFMARKS_CREATE_TEMP",
                     createTempRefMarks = new BooleanVariable(true)
                   );

    doc.addVariable( "REFMARKS_CREATE_IN_LAYER",
                     insertInLayer = new StringVariable("<current>")
                   );

    PartFactory.Alligner aligner = new PartFactory.Alligner();

    JPanel box0 = PartFactory.createVerticalBox( "Insert in layer" );
    layersComboBox = new JComboBox();
    layersComboBox.setRenderer(new LayerCellRenderer(document));
    box0.add(PartFactory.createComboBox(aligner, "Layer", 200, layersComboBox));

    JPanel box1 = PartFactory.createVerticalBox( "Temporary Reference Points" );

    box1.add(PartFactory.createCheckBox( aligner, "Create Temporary Points", createTempRefMarks ));


    JButton clear = new JButton();
    clear.setAction(new AbstractAction("Delete All")
    {
      public void
          actionPerformed( ActionEvent ae )
      {
        // The dialog is only closed here; the deletion itself runs in showDialog after
        // super.showDialog returns.
        setReturnValue(DELETE_TEMPS);
        closeDialog();
      }
    });

    box1.add(PartFactory.createButtonField( aligner, "Points", 100, clear ));


    topbox.add(box0);
    topbox.add(box1);
    topbox.add(ModalDialog.createOkCancelPanel(this));
    aligner.allign();
    setContent(topbox);
  } 

  private void
      clearTempRefPoints()
  {
    // The marks are collected first and removed in a second pass, so the document is not changed
    // while its iterator is in use.
    LinkedList<DraftShape> list = new LinkedList<DraftShape>();
    for(java.util.Iterator si = document.iterator();
        si.hasNext();
       )
    {
      DraftShape shape = (DraftShape)si.next();
      if(shape instanceof ReferenceMark && ((ReferenceMark)shape).isTemp())
        list.add(shape);
    }
    for(java.util.ListIterator<DraftShape> li = list.listIterator();
        li.hasNext();
       )
    {
      DraftShape shape = li.next();
      document.remove(shape);
    }

    // The selection is cleared because it may still hold removed marks, and the view is then
    // regenerated.
    document.getSelection().clear();
    document.causeRegen();
  }

  /**
   * A return code that is kept apart from the standard dialog options.
   */
  private final int DELETE_TEMPS = 9999;
  
  public int
      showDialog()
  {
    // The model is created on the first show and reused after that; it is bound to insertInLayer
    // and lists the document's layers.
    if(layersComboBoxModel==null)
    {
      layersComboBoxModel = new LayersComboBoxModel(document, (StringVariable)insertInLayer, true);
      layersComboBox.setModel(layersComboBoxModel);
    }

    // The return code is passed on unchanged, DELETE_TEMPS included, after any deletion has been
    // done.
    int r = super.showDialog();
    if(r==DELETE_TEMPS)
    {
      clearTempRefPoints();
    }
    return r;
  }

  public boolean
      getCreateTempRefMarks()
  { return (boolean)createTempRefMarks.booleanValue(); }

  public Layer
      getInsertLayer()
  {
    String name = insertInLayer.stringValue();
    // Any name other than "<current>" is looked up in the shape space, and the result is whatever
    // that lookup returns for the name.
    if(name.equals("<current>"))
      return document.getCurrentLayer();
    else
      return document.getShapeSpace().getLayer(name);
  }
}
