/*
 * Shows a window whose horizontal split places a red panel beside a vertical split of two stacked
 * sections. Each section is a fixed-height row of grow and shrink buttons above a scroll pane that
 * holds a painted, scrollable panel. The horizontal split snaps its divider to one of two spots,
 * and snaps it again whenever the pane is shown, resized or moved. Each button changes its content
 * panel's preferred height by 10 pixels, which changes how far that scroll pane can scroll.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;

public class SplitTest {
  public static class MySplitPane extends JSplitPane{
    /**
     * Set by every call to setDividerLocation; true when the divider was snapped to the far right
     * edge.
     */
    boolean m_RightCollapsed;

    public MySplitPane( int orientation, JComponent left, JComponent right ){
      super(orientation, left, right);

      addPropertyChangeListener(new PropertyChangeListener(){
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
        }
      });

      // Running the snap again on show, resize and move keeps the divider at a snapped spot after
      // the pane's width changes; hiding needs no work.
      addComponentListener(new ComponentListener(){
        public void componentShown( ComponentEvent e ){
          reposDivider();
        }
        public void componentResized( ComponentEvent e ){
          reposDivider();
        }
        public void componentMoved( ComponentEvent e ){
          reposDivider();
        }
        public void componentHidden( ComponentEvent e ){
        }
      });
    }

    /**
     * Feeds the current location back through the overriding setDividerLocation, so it is snapped
     * against the current width.
     */
    public void reposDivider(){
      setDividerLocation(getDividerLocation());
    }

    // Snaps the divider either fully right (collapsed) or to the right component's preferred width
    public void setDividerLocation( int location ){
      // Example: a width of 600 and a right preferred width of 200 give a threshold of 500, so a
      // location of 520 collapses and 480 does not.
      m_RightCollapsed = location > getSize().width - getRightComponent().getPreferredSize().width/2;
      int newLocation;
      if(m_RightCollapsed){
        newLocation = getSize().width;
      }else{
        // Subtracting the right inset and the divider size leaves the right component exactly its
        // preferred width; with zero insets and a 10-pixel divider, that example gives 390.
        newLocation = getSize().width
                                - getInsets().right
                                - getDividerSize()
                                - getRightComponent().getPreferredSize().width;
      }
      super.setDividerLocation(newLocation);
    }


  }

  /**
   * Panel that reports fixed scroll sizes to its scroll pane and follows the viewport's width but
   * not its height.
   */
  static class MyScrollable extends JPanel implements Scrollable{
    int m_Height;
    public MyScrollable(int height){
      m_Height = height;
    }

    public void paint(Graphics g){
      super.paint(g);
      g.setColor(Color.CYAN);
      // The oval stays 500 high whatever the panel's height, while its width follows the panel.
      g.fillOval(0,0,getWidth(),500);
    }
    public Dimension getPreferredScrollableViewportSize(){
      return new Dimension(100, m_Height);
    }
    public int getScrollableUnitIncrement( Rectangle visibleRect, int orientation,int direction ){
      return 10;
    }
    public int getScrollableBlockIncrement( Rectangle visibleRect, int orientation,int direction ){
      return 20;
    }
    /**
     * Forcing the panel to the viewport's width matches the scroll panes' policy of never showing
     * a horizontal bar.
     */
    public boolean getScrollableTracksViewportWidth(){
      return true;
    }
    /**
     * False keeps the panel at its preferred height, so the viewport scrolls vertically when that
     * height is larger.
     */
    public boolean getScrollableTracksViewportHeight(){
      return false;
    }

  }

  public static class ShrinkGrow extends JPanel{

    public ShrinkGrow( JComponent component , JSplitPane split ){

      JButton grow    = new JButton("+++");
      JButton shrink  = new JButton("---");
      add(grow);
      add(shrink);
      // Both buttons keep the width and move the height by 10, e.g. 500 to 510; setSize applies
      // the new size at once, before any relayout.
      grow.addActionListener(new ActionListener(){
        public void actionPerformed( ActionEvent e ){
          Dimension oldSize = component.getPreferredSize();
          Dimension newSize = new Dimension(oldSize.width, oldSize.height+10);
          component.setPreferredSize(newSize);
          component.setSize(newSize);
        }
      });

      shrink.addActionListener(new ActionListener(){
        public void actionPerformed( ActionEvent e ){
          Dimension oldSize = component.getPreferredSize();
          // Nothing bounds the height, so repeated shrinks keep subtracting 10 even past zero.
          Dimension newSize = new Dimension(oldSize.width, oldSize.height-10);
          component.setPreferredSize(newSize);
          component.setSize(newSize);
        }
      });

    }
  }

  public static void main( String args[] ){
    JFrame window = new JFrame();


    JPanel mainView = new JPanel();

    JPanel top = new JPanel();
    top.setLayout(new BoxLayout(top,BoxLayout.Y_AXIS));

    JPanel bottom = new JPanel();
    bottom.setLayout(new BoxLayout(bottom,BoxLayout.Y_AXIS));

    JSplitPane rightSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);


    JPanel topContent = new MyScrollable(200);
    JPanel topFixed = new ShrinkGrow(topContent,rightSplit);
    // Replaces the panel's default layout after the constructor added the buttons, laying them out
    // in a row.
    topFixed.setLayout(new javax.swing.BoxLayout(topFixed,BoxLayout.X_AXIS));

    JScrollPane topFlexible = new JScrollPane(topContent);
    topFlexible.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    topFlexible.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    JPanel bottomContent = new MyScrollable(300);
    JPanel bottomFixed = new ShrinkGrow(bottomContent,rightSplit);
    bottomFixed.setLayout(new javax.swing.BoxLayout(bottomFixed,BoxLayout.X_AXIS));
    JScrollPane bottomFlexible = new JScrollPane(bottomContent);
    bottomFlexible.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    bottomFlexible.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    mainView.setBackground(Color.red);
    topFixed.setBackground(Color.green);
    topContent.setBackground(Color.green.darker());
    bottomFixed.setBackground(Color.blue);
    bottomContent.setBackground(Color.blue.darker());

    mainView.setMinimumSize(new Dimension(100,100));
    mainView.setPreferredSize(new Dimension(400,300));
    mainView.setMaximumSize(new Dimension(10000,10000));

    // Pinning the minimum, preferred and maximum heights to 30 while keeping their widths makes
    // the vertical BoxLayout give this bar a fixed height and the scroll pane the rest.
    topFixed.setMinimumSize(new Dimension(topFixed.getMinimumSize().width,30));
    topFixed.setPreferredSize(new Dimension(topFixed.getPreferredSize().width,30));
    topFixed.setMaximumSize(new Dimension(topFixed.getMaximumSize().width,30));

    bottomFixed.setMinimumSize(new Dimension(bottomFixed.getMinimumSize().width,40));
    bottomFixed.setPreferredSize(new Dimension(bottomFixed.getPreferredSize().width,40));
    bottomFixed.setMaximumSize(new Dimension(bottomFixed.getMaximumSize().width,40));

    // Preferred heights of 500 and 400 exceed the 200 and 300 viewport heights the panels report,
    // so both start out scrollable.
    topContent.setPreferredSize(new Dimension(100,500));
    bottomContent.setPreferredSize(new Dimension(100,400));

    top.add(topFixed); top.add(topFlexible);
    bottom.add(bottomFixed); bottom.add(bottomFlexible);

    rightSplit.setLeftComponent(top);
    rightSplit.setRightComponent(bottom);

    // With a zero minimum size, this split's minimum does not hold back the outer divider as it
    // moves right.
    rightSplit.setMinimumSize(new Dimension(0,0));
    JSplitPane mainSplit = new MySplitPane(JSplitPane.HORIZONTAL_SPLIT, mainView, rightSplit);
    window.add(mainSplit);
    window.pack();
    window.setVisible(true);
  }
}
