/*
 * Paints each list cell as a layer, looking the cell's string up in the document's shape space.
 * When the layer exists, the cell uses the configured background colour. It uses the layer's own
 * colour for the text when the layer asks for it, and the configured foreground otherwise. Both
 * colours pass through ColoredImage.colorTransform, except the configured foreground. Names with
 * no matching layer get the adapter's plain painting.
 */
package tallaVan;

import jApp.ListCellRendererAdapter;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.e2.Layer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.swing.JList;

/**
 * Renders layer names in a list, using the layer's colour.
 */
public class LayerCellRenderer extends ListCellRendererAdapter {
    public DraftDocument m_Document;
    
    public LayerCellRenderer(DraftDocument document) {
        super();
        m_Document = document;
    }

    public void paint(Graphics2D g, Object value, boolean isSelected, boolean hasFocus, int x) {
        Layer layer = m_Document.getShapeSpace().getLayer((String)value);
        if(layer != null) {
            m_Document.getPreferences();
            Color bg = ColoredImage.colorTransform((Color)ConfigParameters.m_BackgroundColor.getValue());
            Color fg;
            if(layer.getUseColor()) { 
            	fg = ColoredImage.colorTransform(layer.getColor());
            } else {
            	m_Document.getPreferences();
            	fg = (Color)ConfigParameters.m_ForegroundColor.getValue();
            }
            // Selection swaps the two colours, so a selected row is filled with the layer colour
            // and its text is drawn in the background colour.
            this.setBackground(isSelected?fg:bg);
            setForeground(isSelected?bg:fg);
            super.paint(g,value,isSelected,hasFocus,x);
        	Dimension size = getSize();
    		g.setColor(Color.WHITE);
    		// Using width-1 and height-1 keeps the frame inside the cell, so a 100x20 cell gets a
    		// rectangle from (0,0) to (99,19).
    		g.drawRect(0, 0, size.width-1, size.height-1);
        } else {
            super.paint(g,value,isSelected,hasFocus,x);
        }
    }

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Each rendered row with a real index sets the whole list's tooltip to that row's model
		// text. A negative index has no model row to read, so the tooltip is left as it was.
		if(index >= 0) {
			list.setToolTipText((String)list.getModel().getElementAt(index));
		}
		return super.getListCellRendererComponent(list, value, index, isSelected,cellHasFocus);
	}
}
