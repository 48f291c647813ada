package jApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Builds the Swing parts of dialogs and tool bars: boxes, labelled rows whose labels
 * line up (Alligner), fields, check boxes and buttons bound to Variables, and icons and
 * cursors loaded from the class set with setImageIconClass.
 */
public class PartFactory {
    private static Class m_ImageIconClass = PartFactory.class;

    /** Lines up the labels of rows: equal widths, and/or equal heights. */
    public static class Alligner {
        private final boolean m_Width;
        private final boolean m_Height;
        private final LinkedList<JComponent> m_Components = new LinkedList<JComponent>();

        public Alligner() {
            this(true, false);
        }

        public Alligner(boolean width, boolean height) {
            m_Width = width;
            m_Height = height;
        }

        void add(JComponent component) {
            m_Components.add(component);
        }

        /** Gives every component added so far the largest preferred width and/or height among them. */
        public void allign() {
            int w = 0, h = 0;
            for (JComponent c : m_Components) {
                Dimension d = c.getPreferredSize();
                w = Math.max(w, d.width);
                h = Math.max(h, d.height);
            }
            for (JComponent c : m_Components) {
                Dimension d = c.getPreferredSize();
                Dimension size = new Dimension(m_Width ? w : d.width, m_Height ? h : d.height);
                // Sets preferred, minimum and maximum alike so BoxLayout can neither stretch nor
                // shrink the labels. Labels 40 and 65 wide both become 65 wide, and heights stay
                // their own unless m_Height is set.
                c.setPreferredSize(size);
                c.setMinimumSize(size);
                c.setMaximumSize(size);
            }
        }
    }

    /** A labelled row holding one component. */
    public static class ComponentPanel extends JPanel {
        private final JComponent m_Component;

        ComponentPanel(Alligner alligner, String label, int width, JComponent component) {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            m_Component = component;
            if (label != null) {
                JLabel l = new JLabel(label);
                // Right aligned, so labels of equal width end at the same x, next to their fields.
                l.setHorizontalAlignment(JLabel.RIGHT);
                if (alligner != null)
                    alligner.add(l);
                add(l);
                add(Box.createHorizontalStrut(6));
            }
            // A width of 0 or less keeps the component's own width.
            if (width > 0) {
                Dimension d = new Dimension(width, component.getPreferredSize().height);
                component.setPreferredSize(d);
                // The maximum is set too, so BoxLayout does not stretch the component past the
                // width.
                component.setMaximumSize(d);
            }
            add(component);
            // The glue takes the leftover space and keeps the component on the left.
            add(Box.createHorizontalGlue());
            // Left alignment makes the rows of a vertical box line up on their left edges.
            setAlignmentX(0f);
        }

        public JComponent getComponent() {
            return m_Component;
        }
    }

    /** Fills and paints the items of combo boxes made with createComboBox. */
    public static abstract class ComboBoxModel {
        private final LinkedList<JComboBox> m_ComboBoxes = new LinkedList<JComboBox>();

        public abstract void addAllElements(DefaultComboBoxModel model);

        public abstract void paint(Graphics2D g2, Component c, Object value, boolean isSelected, boolean cellHasFocus);

        public abstract Dimension getPreferredSize();

        /** Draws text left aligned and vertically centred in c, in c's font and foreground. */
        public void drawString(Graphics2D g2, Component c, String text) {
            if (text == null)
                return;
            g2.setFont(c.getFont());
            g2.setColor(c.getForeground());
            FontMetrics fm = g2.getFontMetrics();
            // This baseline centres the text: a height of 20, ascent 12 and descent 4 give y = 14.
            g2.drawString(text, 2, (c.getHeight() + fm.getAscent() - fm.getDescent()) / 2);
        }

        /** Refills the combo boxes, keeping their selection where it still exists. */
        void update() {
            for (JComboBox cb : m_ComboBoxes) {
                DefaultComboBoxModel model = new DefaultComboBoxModel();
                addAllElements(model);
                // The selection is read before setModel replaces the old model. It is matched by
                // equals through getIndexOf.
                Object selected = cb.getSelectedItem();
                if (selected != null && model.getIndexOf(selected) >= 0)
                    model.setSelectedItem(selected);
                cb.setModel(model);
            }
        }
    }

    /** Renders combo box items through a ComboBoxModel. */
    private static class ModelRenderer extends ListCellRendererAdapter {
        private final ComboBoxModel m_Model;

        ModelRenderer(ComboBoxModel model) {
            super(model.getPreferredSize());
            m_Model = model;
        }

        public void paint(Graphics2D g, Object value, boolean isSelected, boolean hasFocus, int index) {
            g.setColor(getBackground());
            // The background is cleared first, also when there is no value to paint.
            g.fillRect(0, 0, getWidth(), getHeight());
            if (value != null)
                m_Model.paint(g, this, value, isSelected, hasFocus);
        }
    }

    public static void setImageIconClass(Class iconClass) {
        m_ImageIconClass = iconClass;
    }

    /** Loads an image next to the class set with setImageIconClass; null when it is missing. */
    public static ImageIcon loadIcon(String name) {
        return loadIcon(m_ImageIconClass, name);
    }

    /** Loads an image next to the given class; null when it is missing. */
    public static ImageIcon loadIcon(Class source, String name) {
        // The name is relative to the class's package unless it starts with "/".
        URL url = source.getResource(name);
        if (url == null) {
            System.err.println("Missing image '" + name + "' beside " + source.getName());
            return null;
        }
        return new ImageIcon(url);
    }

    /** A cursor made of an image next to the given class. */
    public static Cursor loadCursor(Class source, String name, Point hotSpot) {
        // The image must exist: loadIcon returns null for a missing one.
        return Toolkit.getDefaultToolkit().createCustomCursor(loadIcon(source, name).getImage(), hotSpot, name);
    }

    public static Border createFrame(String title) {
        return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
    }

    public static JPanel createVerticalBox() {
        return createBox(BoxLayout.Y_AXIS, null);
    }

    public static JPanel createVerticalBox(String title) {
        return createBox(BoxLayout.Y_AXIS, title);
    }

    public static JPanel createHorizontalBox() {
        return createBox(BoxLayout.X_AXIS, null);
    }

    public static JPanel createHorizontalBox(String title) {
        return createBox(BoxLayout.X_AXIS, title);
    }

    private static JPanel createBox(int axis, String title) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, axis));
        if (title != null)
            panel.setBorder(createFrame(title));
        return panel;
    }

    /**
     * A labelled text field bound to a Variable. With a unit the value is shown in that
     * unit (and the unit's name after the field); without one it is shown as text.
     */
    public static JComponent createEntryField(Alligner alligner, String label, int width, String toolTip, final Variable variable, final Unit unit) {
        final JTextField field = new JTextField();
        // Up to six decimals, without grouping: 2.0 shows as "2" and 0.1234567 as "0.123457".
        // Display and parsing both use the default locale's decimal separator.
        final DecimalFormat format = new DecimalFormat("0.######");
        final Runnable show = new Runnable() {
            public void run() {
                // Shown converted into the unit. The Variable keeps its own unit.
                if (unit != null)
                    field.setText(format.format(unit.convertTo(variable.doubleValue())));
                else
                    field.setText(variable.stringValue());
            }
        };
        final Runnable commit = new Runnable() {
            public void run() {
                String text = field.getText().trim();
                if (unit == null) {
                    try {
                        // Without a unit the text goes to the Variable as it is, and a Variable
                        // that refuses it throws IllegalArgumentException.
                        variable.setValue(text);
                    } catch (IllegalArgumentException e) { // refused like a bad number below
                        Toolkit.getDefaultToolkit().beep();
                        show.run();
                    }
                    return;
                }
                // Parsing must use up the whole text: "12abc" is refused, though parse alone would
                // read 12. Empty text yields null and is refused too.
                ParsePosition pos = new ParsePosition(0);
                Number n = format.parse(text, pos);
                if (n == null || pos.getIndex() != text.length()) {
                    Toolkit.getDefaultToolkit().beep();
                    show.run();
                    return;
                }
                // Converted back from the unit before it is stored.
                variable.setValue(unit.convertFrom(n.doubleValue()));
            }
        };
        show.run();
        // Keeps the field in step with changes made elsewhere. A commit's own setValue also comes
        // back through here and reformats the text.
        variable.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                show.run();
            }
        });
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commit.run();
            }
        });
        // Enter and leaving the field both commit, so the same text may be committed twice.
        field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                commit.run();
            }
        });
        ComponentPanel row = new ComponentPanel(alligner, label, width, field);
        if (unit != null)
            row.add(new JLabel(" " + unit.getName()), row.getComponentCount() - 1);
        return row;
    }

    /** A check box bound to a BooleanVariable, lined up with the fields of the same Alligner. */
    public static JComponent createCheckBox(Alligner alligner, String label, final BooleanVariable variable) {
        final JCheckBox box = new JCheckBox(label, variable.booleanValue());
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                variable.setValue(box.isSelected());
            }
        });
        variable.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                box.setSelected(variable.booleanValue());
            }
        });
        // An empty label rather than null gives the box a label slot in the Alligner, so it lines
        // up with the labelled fields.
        return new ComponentPanel(alligner, "", 0, box);
    }

    /** A button showing the Color held by a Variable; it opens a colour chooser. */
    public static JComponent createColorButton(Alligner alligner, final String label, int width, final Variable variable) {
        final JButton button = new JButton(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                // The Variable must hold a Color.
                g.setColor((Color) variable.getValue());
                g.fillRect(x, y, getIconWidth(), getIconHeight());
                g.setColor(Color.black);
                // One pixel less, so the outline stays inside the 32x12 icon.
                g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
            }

            public int getIconWidth() {
                return 32;
            }

            public int getIconHeight() {
                return 12;
            }
        });
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser returns null on cancel, and the value is then left unchanged.
                Color color = JColorChooser.showDialog(button, label, (Color) variable.getValue());
                if (color != null)
                    variable.setValue(color);
            }
        });
        variable.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                button.repaint();
            }
        });
        return new ComponentPanel(alligner, label, width, button);
    }

    /** A labelled row holding a button, combo box or other component. */
    public static JComponent createButtonField(Alligner alligner, String label, int width, JComponent component) {
        return new ComponentPanel(alligner, label, width, component);
    }

    public static ComponentPanel createComboBox(Alligner alligner, String label, int width, JComboBox comboBox) {
        return new ComponentPanel(alligner, label, width, comboBox);
    }

    /** A combo box whose items come from a ComboBoxModel and are painted by it; action is performed when an item is chosen. */
    public static ComponentPanel createComboBox(Alligner alligner, String label, ComboBoxModel model, Action action, Variable selection) {
        DefaultComboBoxModel items = new DefaultComboBoxModel();
        model.addAllElements(items);
        JComboBox comboBox = new JComboBox(items);
        comboBox.setRenderer(new ModelRenderer(model));
        // The height is fixed to the item height plus 6, while the width is free to grow in a
        // BoxLayout.
        comboBox.setMaximumSize(new Dimension(Short.MAX_VALUE, model.getPreferredSize().height + 6));
        comboBox.addActionListener(action);
        // Registered so that update() refills this box.
        model.m_ComboBoxes.add(comboBox);
        return new ComponentPanel(alligner, label, 0, comboBox);
    }

    /** Refills the model's combo boxes whenever the Variable (holding the item list) changes. */
    public static void addComboBoxUpdater(Variable variable, final ComboBoxModel model) {
        variable.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                model.update();
            }
        });
    }

    /**
     * An icon toggle button, one of a group bound to a LongVariable: it is selected while
     * the variable holds value, and pressing it sets that value.
     *
     * @param alignment horizontal alignment of the icon (SwingConstants)
     * @param margin    button margin, may be null
     */
    public static JComponent createRadioButton(ImageIcon icon, int alignment, Insets margin, LongVariable variable, long value) {
        JToggleButton button = new JToggleButton(icon);
        button.setHorizontalAlignment(alignment);
        if (margin != null)
            button.setMargin(margin);
        new JRadioButtonConnector(button, variable, value);
        return button;
    }
}
