/*
 * Shows a print preview of a document, one page at a time, inside the modal dialog it extends.
 * showPreview reads paper and printable-area sizes from the print request attributes, falling back
 * to the print service's defaults, and counts the pages. It then opens the dialog and blocks until
 * the user presses Print or Cancel. Each repaint of the inner panel scales the paper to fit and
 * asks the DocumentPrinter to draw the current page into the printable area. Prev and Next move
 * the page index, and pageChanged keeps it in range and updates the buttons and the page counter.
 */
package jApp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A modal dialog that shows a page by page print preview of a document.
 */
public class PreviewDialog extends ModalDialog {

  /**
   * Set only while showPreview runs; PreviewPanel.paint uses it to draw the page, so the panel
   * must not paint outside that call.
   */
  private DocumentPrinter m_Printer;
  private Action m_PrevAction;
  private Action m_NextAction;
  private Action m_CancelAction;
  private Action m_PrintAction;
  private JTextField m_PageNoField;
  /**
   * True when the dialog was closed with Print; showPreview returns this value.
   */
  private boolean m_ReturnValue;
  /**
   * Zero-based index of the shown page; m_MaxPage is the last valid index, so the page count minus
   * one.
   */
  private int m_PageNo = 0;
  private int m_MaxPage = 0;
  private JPanel m_Preview;

  /**
   * Page geometry in the units produced by Unit.MM.convertFrom, already swapped for landscape and
   * mirrored for reversed orientations by getPrintAttributes.
   */
  private double m_PrintableX;
  private double m_PrintableY;
  private double m_PrintableWidth;
  private double m_PrintableHeight;
  private double m_PaperWidth;
  private double m_PaperHeight;
  /**
   * Where the scaled paper sits inside the panel, recomputed on every paint.
   */
  private double m_PreviewX;
  private double m_PreviewY;
  private double m_PreviewWidth;
  private double m_PreviewHeight;

  @SuppressWarnings("unused")
  private void printValues() {
    // Turns each geometry field back into millimetres for a debug dump.
    double factor = Unit.MM.convertTo(1.0);
    System.out.println("m_PrintableX " + (m_PrintableX * factor));
    System.out.println("m_PrintableY " + (m_PrintableY * factor));
    System.out.println("m_PrintableWidth " + (m_PrintableWidth * factor));
    System.out.println("m_PrintableHeight " + (m_PrintableHeight * factor));
    System.out.println("m_PaperWidth " + (m_PaperWidth * factor));
    System.out.println("m_PaperHeight " + (m_PaperHeight * factor));
    System.out.println("m_PreviewX " + (m_PreviewX * factor));
    System.out.println("m_PreviewY " + (m_PreviewY * factor));
    System.out.println("m_PreviewY " + (m_PreviewY * factor));
    System.out.println("m_PreviewWidth " + (m_PreviewWidth * factor));
    System.out.println("m_PreviewHeight " + (m_PreviewHeight * factor));
  }

  private class PreviewPanel
      extends JPanel {

    public PreviewPanel() {
      setPreferredSize(new Dimension(500, 500));
    }

    public void paint(Graphics g) {
      super.paint(g);
      try {
        Graphics2D g2 = (Graphics2D) g;
        setRenderingHints(g2);
        AffineTransform saved = g2.getTransform();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, getWidth(), getHeight());
        // A 20-pixel margin on each side; for a 540x540 panel and a 200x300 paper, scale =
        // min(500/200, 500/300) = 1.667, so the paper is drawn 333x500 at (103.5, 20).
        m_PreviewWidth = getWidth() - 40;
        m_PreviewHeight = getHeight() - 40;
        double scale = Math.min(m_PreviewWidth / m_PaperWidth, m_PreviewHeight / m_PaperHeight);
        m_PreviewX = (getWidth() - m_PaperWidth * scale) / 2;
        m_PreviewY = (getHeight() - m_PaperHeight * scale) / 2;
        AffineTransform tf = g2.getTransform();
        tf.translate(m_PreviewX, m_PreviewY);
        tf.scale(scale, scale);
        g2.setTransform(tf);
        // paper with a drop shadow, and the printable area outlined
        g2.setColor(Color.BLACK);
        // The transform is already applied, so this 4-unit shadow offset is in paper units and
        // grows with the scale.
        g2.fill(new Rectangle2D.Double(4, 4, m_PaperWidth, m_PaperHeight));
        g2.setColor(Color.WHITE);
        g2.fill(new Rectangle2D.Double(0, 0, m_PaperWidth, m_PaperHeight));
        g2.setColor(Color.LIGHT_GRAY);
        g2.draw(new Rectangle2D.Double(m_PrintableX, m_PrintableY, m_PrintableWidth, m_PrintableHeight));
        // Clipping hides anything the printer draws outside the margins, matching what a real page
        // would show.
        g2.setClip(new Rectangle2D.Double(m_PrintableX, m_PrintableY, m_PrintableWidth, m_PrintableHeight));
        m_Printer.print(g, getPageFormat(), m_PageNo);
        // Restores the unscaled transform so later Swing painting of this panel is not drawn in
        // paper coordinates.
        g2.setTransform(saved);
      }
      catch (PrinterException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds a fresh portrait PageFormat for each call; orientation is already expressed by the
   * swapped paper width and height.
   */
  private PageFormat getPageFormat() {
    Paper ppr = new Paper();
    ppr.setSize(m_PaperWidth, m_PaperHeight);
    ppr.setImageableArea(m_PrintableX, m_PrintableY, m_PrintableWidth, m_PrintableHeight);
    PageFormat pf = new PageFormat();
    pf.setPaper(ppr);
    return pf;
  }

  private void pageChanged() {
    // The upper clamp runs before the lower one, so a negative m_MaxPage still leaves the index at
    // 0.
    if (m_PageNo > m_MaxPage) m_PageNo = m_MaxPage;
    if (m_PageNo < 0) m_PageNo = 0;
    // Next also stays enabled when the page count is not positive, i.e. m_MaxPage < 0.
    m_NextAction.setEnabled(m_MaxPage < 0 || m_PageNo < m_MaxPage);
    m_PrevAction.setEnabled(m_PageNo > 0);
    m_Preview.repaint();
    // Shown one-based, e.g. index 2 of maximum 4 reads "3 of 5".
    m_PageNoField.setText((m_PageNo + 1) + " of " + (m_MaxPage + 1));
  }

  /**
   * Creates the print preview dialog for the document.
   */
  public PreviewDialog(Document doc) {
    super(doc, "Print Preview");
    m_PrevAction = new AbstractAction("Prev") {
      public void actionPerformed(ActionEvent e) {
        --m_PageNo;
        pageChanged();
      }
    };
    m_NextAction = new AbstractAction("Next") {
      public void actionPerformed(ActionEvent e) {
        ++m_PageNo;
        pageChanged();
      }
    };
    m_CancelAction = new AbstractAction("Cancel") {
      public void actionPerformed(ActionEvent e) {
        close(false);
      }
    };
    m_PrintAction = new AbstractAction("Print") {
      public void actionPerformed(ActionEvent e) {
        close(true);
      }
    };
    JPanel all = PartFactory.createVerticalBox();
    m_Preview = new PreviewPanel();
    JPanel pvwb = PartFactory.createVerticalBox();
    pvwb.setBorder(BorderFactory.createLoweredBevelBorder());
    pvwb.add(m_Preview);
    JPanel btns = PartFactory.createHorizontalBox();
    JButton prev = new JButton(m_PrevAction);
    JButton next = new JButton(m_NextAction);
    JButton print = new JButton(m_PrintAction);
    JButton cancel = new JButton(m_CancelAction);
    m_PageNoField = new JTextField(8);
    m_PageNoField.setEditable(false);
    btns.add(prev);
    btns.add(Box.createHorizontalStrut(4));
    btns.add(m_PageNoField);
    btns.add(Box.createHorizontalStrut(4));
    btns.add(next);
    btns.add(Box.createHorizontalStrut(16));
    btns.add(cancel);
    btns.add(Box.createHorizontalStrut(16));
    btns.add(print);
    all.add(Box.createVerticalStrut(4));
    all.add(btns);
    all.add(Box.createVerticalStrut(4));
    all.add(pvwb);
    btns.setAlignmentX(0.5f);
    pvwb.setAlignmentX(0.5f);
    // The content must be set here, before showDialog builds the JDialog around it.
    setContent(all);
    // Capping the button row at its preferred size stops the vertical box from stretching it; the
    // preview box takes the spare height.
    btns.setMaximumSize(btns.getPreferredSize());
  }

  /**
   * Sets up the rendering hints for the preview graphics.
   */
  protected void setRenderingHints(Graphics2D g2) {
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
  }

  /**
   * Closes the dialog.
   */
  private void close(boolean retval) {
    m_ReturnValue = retval;
    closeDialog();
  }

  @SuppressWarnings("unchecked")
  private <T> T getAttribute(Class attributeClass, PrintRequestAttributeSet settings, PrintService service) {
    Object t = (T) settings.get(attributeClass);
    if (t == null) t = (T) service.getDefaultAttributeValue(attributeClass);
    return (T) t;
  }

  private void getPrintAttributes(PrintRequestAttributeSet settings, PrintService service) {
    double factor = Unit.MM.convertFrom(1.0);
    float[] printableArea = ((MediaPrintableArea) getAttribute(MediaPrintableArea.class, settings, service))
        .getPrintableArea(MediaPrintableArea.MM);
    boolean reversed = false;
    int horizontalIndex = 0, verticalIndex = 1;
    OrientationRequested orientation = (OrientationRequested) getAttribute(OrientationRequested.class, settings,
        service);
    // Landscape swaps axes: x is taken from the y entry and width from the height entry.
    if (orientation == OrientationRequested.LANDSCAPE || orientation == OrientationRequested.REVERSE_LANDSCAPE) {
      horizontalIndex = 1;
      verticalIndex = 0;
    }
    if (orientation == OrientationRequested.REVERSE_PORTRAIT || orientation == OrientationRequested.REVERSE_LANDSCAPE)
      reversed = true;
    m_PrintableX = printableArea[horizontalIndex] * factor;
    m_PrintableY = printableArea[verticalIndex] * factor;
    m_PrintableWidth = printableArea[horizontalIndex + 2] * factor;
    m_PrintableHeight = printableArea[verticalIndex + 2] * factor;
    Media media = (Media) getAttribute(Media.class, settings, service);
    // The media attribute is cast to MediaSizeName, so it must be a named paper size for the
    // lookup.
    MediaSize mediaSize = MediaSize.getMediaSizeForName((MediaSizeName) media);
    float[] ms = mediaSize.getSize(MediaSize.MM);
    m_PaperWidth = ms[horizontalIndex] * factor;
    m_PaperHeight = ms[verticalIndex] * factor;
    if (reversed) {
      // Reversed orientations mirror the margins; with paper 210 wide, X 5 and width 190, X
      // becomes 210 - 195 = 15.
      m_PrintableX = m_PaperWidth - (m_PrintableX + m_PrintableWidth);
      m_PrintableY = m_PaperHeight - (m_PrintableY + m_PrintableHeight);
    }
  }

  /**
   * Does the preview.
   */
  public boolean showPreview(PrintRequestAttributeSet settings, PrintService service, DocumentPrinter dp) {
    // Attributes must be read first, since getPageFormat uses them to count the pages.
    getPrintAttributes(settings, service);
    m_Printer = dp;
    m_PageNo = 0;
    // m_Printer is set just before, so the repaint requested by pageChanged can draw the first
    // page.
    m_MaxPage = dp.getNumberOfPages(getPageFormat()) - 1;
    pageChanged();
    // Blocks here because the dialog is modal, until Print, Cancel or the window close ends it.
    showDialog();
    m_Printer = null;
    return m_ReturnValue;
  }
}
