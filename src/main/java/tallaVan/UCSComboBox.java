/*
 * Supplies a combo box that lists the document's coordinate systems and makes the chosen one
 * current. The model fills itself from the list held in the document's coordinate systems variable
 * and draws each entry by its name. createComboBox joins that model to a selection action and
 * registers it with the same variable through PartFactory.addComboBoxUpdater.
 */
package tallaVan;

import jApp.PartFactory;

import tallaVan.e2.CoordinateSystem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class UCSComboBox extends PartFactory.ComboBoxModel
    {
    DraftDocument document;
    
    public UCSComboBox(DraftDocument document) {this.document=document;};

    @SuppressWarnings("unchecked")
	@Override
	public void addAllElements(DefaultComboBoxModel model)
    	{
        // The variable's value is cast, unchecked, to a list of coordinate systems. Entries are
        // added in list order, and an empty list leaves the model empty.
        LinkedList<CoordinateSystem> l = (LinkedList<CoordinateSystem>)document.getCoordinateSystemsVariable().getValue();
        ListIterator<CoordinateSystem> i = l.listIterator();
        while(i.hasNext())
        	model.addElement(i.next());
        }
    /**
     * Fixed cell size of 120 by 18.
     */
    @Override
    public Dimension getPreferredSize() { return new Dimension(120, 18); }

    @Override
    public void paint(Graphics2D g2, Component c, Object value, boolean isSelected, boolean cellHasFocus)
        {
        // Each entry is drawn as its coordinate system's name, so every value in the model must be
        // a CoordinateSystem.
        drawString(g2,c,((CoordinateSystem) value).getName());
        }

    
    static JPanel createComboBox(final DraftDocument document)
    	{
    	final UCSComboBox lscb = new UCSComboBox(document);
        AbstractAction selectAction=new AbstractAction()
        	{
        	@Override
        	public void actionPerformed(ActionEvent e)
            	{
                JComboBox cb = (JComboBox) e.getSource();
                Object t = cb.getSelectedItem();
                // A null selection is ignored instead of being passed to the document.
                if (t != null) {
                	document.setCoordinateSystem((CoordinateSystem)t);
                	}
                }
            };
        PartFactory.ComponentPanel cb = PartFactory.createComboBox(null, null, lscb, selectAction, null);
		cb.getComponent().setToolTipText(ToolTips.getToolTip("selectucs"));
        
        PartFactory.addComboBoxUpdater(document.getCoordinateSystemsVariable(),lscb);

		return cb;
		}

    }
