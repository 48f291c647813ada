/*
 * Stores a named solid fill colour and copies its name and colour into the new element model.
 */
package tallaVan.elements;

import java.awt.Color;
import java.io.Serializable;

public class SolidFill extends FillPattern implements Serializable {

    static final long serialVersionUID = 1L;
    /**
     * New fills start with this default name until one is set.
     */
    public String m_Name = "New Solid";
    public Color m_Color;

    @Override
    public tallaVan.e2.SolidFill convertToNewElements() {
        tallaVan.e2.SolidFill newSolidFill = new tallaVan.e2.SolidFill(this.m_Name, this.m_Color);
        return newSolidFill;
    }

    @Override
    public String getName() {
        return m_Name;
    }
}
