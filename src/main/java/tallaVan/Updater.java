package tallaVan;

import jApp.Document;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * class Updater - forces a regeneration of the linked document whenever the
 * listened text document changes
 */
class Updater implements DocumentListener
    {
    /**
     * This is the jApp Document to regenerate, not the Swing text document being listened to.
     */
    Document doc;
    
    @Override
    public void insertUpdate(DocumentEvent e)
    	{
    	forceupdate();
		}
    @Override
    public void removeUpdate(DocumentEvent e)
    	{
    	forceupdate();
		}
    @Override
    public void changedUpdate(DocumentEvent e)
    	{
    	forceupdate();
		}
    
    /**
     * Inserts, removals and attribute changes all lead to the same full regeneration, with no
     * filtering by event.
     */
    private void forceupdate() {doc.causeRegen();}
    
    Updater(Document doc) { this.doc = doc; }
    }
