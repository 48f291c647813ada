/*
 * Builds a vertical tool palette of icon buttons for the document's rule solver, grouped under
 * small captions with separators between groups. The constructor fills a MigLayout grid on a white
 * inner panel row by row, and vertical glue below it keeps the grid at the top of the outer panel.
 * Each button's icon and tooltip are looked up from the same name string, which is also the base
 * name of its .png resource.
 */
package tallaVan;

import tallaVan.icons.Icons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class ToolsPanel extends JPanel
    {
        /**
         * Caption label above each group, drawn 9 points high in plain style while keeping the
         * inherited font family.
         */
        static class SmallLabel extends JLabel
            {
                SmallLabel(String text) { super(text); setFont(new Font(getFont().getName(), Font.PLAIN, 9)); }
            }
        static class Separator extends JSeparator
            {
                public Separator() {
                	javax.swing.JSeparator separator = new javax.swing.JSeparator(javax.swing.SwingConstants.HORIZONTAL);
                	separator.setPreferredSize(new Dimension(100, 10));
                    }
            }
        /**
         * Icon-only button bound to a rule solver action: the action supplies behaviour and
         * enabled state, and the action's text is cleared so only the icon shows.
         */
        static class Button extends JButton
            {
            /**
             * For example, icon "align_left" loads align_left.png from the Icons resource location
             * and uses the tooltip stored for "align_left".
             */
            public Button(Action action, String icon) { super(action); setText(""); setIcon(new ImageIcon(Icons.clss.getResource(icon + ".png"))); setToolTipText(ToolTips.getToolTip(icon)); }
            }
            
        /**
         * Applies the same icon, tooltip and blank text to an existing button and returns that
         * button, so the call can be nested inside an add call.
         */
        public JButton wrap(JButton c, String name) { c.setText(""); c.setIcon(new ImageIcon(Icons.clss.getResource(name + ".png"))); c.setToolTipText(ToolTips.getToolTip(name)); return c; }
        /**
         * Supplies the rule solver whose actions back every button, so m_RuleSolver must already
         * be set when the constructor runs.
         */
        DraftDocument m_Document;
        JPanel m_Panel;
        public ToolsPanel(DraftDocument document)
            {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            m_Document = document;
            setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
            // Lays out left-to-right from the top-left, with 2 pixel insets and a fixed 2 pixel
            // gap between cells.
            m_Panel = new JPanel(new MigLayout("insets 2,flowx,left,top,hidemode 2,gap 2:2:2", ""));
            m_Panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        	m_Panel.setBackground(Color.white);
            add(m_Panel, "grow");
        	// Each caption and separator spans 4 columns, the width of the widest group (Arrange),
        	// then ends its row; each group's last button also wraps.
        	m_Panel.add(new SmallLabel("Align Horizontally"), "span 4,wrap");
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignLeftAction, "align_left"));
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignHCenterAction, "align_hcenter"));
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignRightAction, "align_right"), "wrap");
            m_Panel.add(new Separator(), "span 4,wrap,grow");
            m_Panel.add(new SmallLabel("Align Vertically"), "span 4,wrap");
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignTopAction, "align_top"));
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignVCenterAction, "align_vcenter"));
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignBottomAction, "align_bottom"), "wrap");
            m_Panel.add(new Separator(), "span 4,wrap,grow");
            m_Panel.add(new SmallLabel("Arrange"), "span 4,wrap");
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_SendToBackAction, "send_to_back"));
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_SendBackwardAction, "send_backward"));
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_SendForwardAction, "send_forward"));
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_SendToFrontAction, "send_to_front"), "wrap");
            m_Panel.add(new Separator(), "span 4,wrap,grow");
            m_Panel.add(new SmallLabel("Move Layer"), "span 4,wrap");
            // A group with a single button still needs wrap so the next separator starts on a new
            // row.
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_MoveToCurrentLayerAction, "to_current_layer"), "wrap");
            m_Panel.add(new Separator(), "span 4,wrap,grow");
            m_Panel.add(new SmallLabel("Explode / Join"), "span 4,wrap");
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_ExplodeAction, "explode"));
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_JoinAction, "join"), "wrap");
            m_Panel.add(new Separator(), "span 4,wrap,grow");
            m_Panel.add(new SmallLabel("Group"), "span 4,wrap");
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_GroupItemsAction, "group"));
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_UngroupItemsAction, "ungroup"), "wrap");
            m_Panel.add(new Separator(), "span 4,wrap,grow");
            m_Panel.add(new SmallLabel("Edit Group"), "span 4,wrap");
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_EditGroupAction, "activategroup"));
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_ExitGroupAction, "popgroupone"));
            m_Panel.add(new Button(m_Document.m_RuleSolver.m_ExitAllGroupsAction, "popgroupall"), "wrap");
            m_Panel.add(new Separator(), "span 4,wrap,grow");
            // Takes up any spare height in the outer box so the tool grid stays at the top instead
            // of stretching.
            add(Box.createVerticalGlue());	
            }

    }
