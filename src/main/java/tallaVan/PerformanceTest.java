/*
 * Runs a queue of graphics rendering test cases against a drawing view and gathers a text report.
 * All state is static: the queue of TestCase objects, the current case and its remaining repeat
 * count, a progress bar, and two in-memory report sections. Each call to x advances one step.
 * While the current case has repeats left, x moves the progress bar and makes the view regenerate.
 * Otherwise it finishes that case and starts the next, or, once the queue is empty, shows the
 * report and resets. configureGraphics applies the current case's rendering hints while drawing.
 */
package tallaVan;

import jApp.Application;
import jApp.Document;
import jApp.DocumentView;
import jApp.PartFactory;
import jApp.Point2d;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class PerformanceTest
{
  /**
   * One named test run, repeated a set number of times with its own rendering hints. setUpTest and
   * testCompleted do nothing here.
   */
  private static class TestCase
  {
    private String     m_Name;
    private String     m_Description;
    private int        m_Count;

    private HashMap<RenderingHints.Key,Object> m_Hints = new HashMap();

    public int getCount()
    {
      return m_Count;
    }

    public TestCase(String name, String description, int count)
    {
      m_Name        = name;
      m_Description = description;
      m_Count       = count;
      // Writes the case's header line to report section 1, so m_Section1 must exist before any
      // TestCase is constructed.
      m_Section1.println(m_Name+": "+m_Description+" ("+m_Count+")");
    }

    public void setUpTest(DocumentView view)
    {
    }

    public void testCompleted()
    {
    }

    /**
     * With no hints stored, g2 is left unchanged.
     */
    public void configureGraphics(Graphics2D g2)
    {
      for(RenderingHints.Key key : m_Hints.keySet())
        g2.setRenderingHint(key, (Object)m_Hints.get(key));
    }

    public void addHint(RenderingHints.Key key, Object value)
    {
      // put replaces any earlier value for the same key, so each key holds one hint.
      m_Hints.put(key, value);
    }
  }

  /**
   * Regenerations still to run for the current case; x counts it down to zero.
   */
  private static int                    m_Count=0;
  /**
   * Total steps run across all cases, shown by the progress bar; reset only by cleanUp.
   */
  private static int                    m_Progress;
  private static JProgressBar           m_ProgressBar;
  private static DraftView              m_View;
  private static JFrame                 m_ProgressWnd;

  private static LinkedList<TestCase>   m_TestCases = new LinkedList();

  private static TestCase               m_TestCase;
  private static ByteArrayOutputStream  m_Section1_Stream;
  private static PrintWriter            m_Section1;
  private static ByteArrayOutputStream  m_Section2_Stream;
  private static PrintWriter            m_Section2;
  private static DraftDocument          m_Document;

  /**
   * Returns true only for the first option, "Yes". "No" returns 1 and closing the dialog returns
   * -1, and both give false.
   */
  private static boolean confirm(Document document)
  {
    Object[] options = {"Yes", "No"};
    int choice = JOptionPane.showOptionDialog(document.getActiveWindow(),
                "Graphics Performance Test \nwill close all open documents and\n"
               +"may take more than an hour to comlete.\n"
               +"For realiable result please close all\n"
               +"other applications and do not use the computer\n"
               +"while the test is runnign\n"
               +"Perform the test?\n"
                ,"Performance Test...",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);

    if (choice==0) return true;
    return false;
  }

  /**
   * Moves the view to one of four fixed positions. Any index other than 1 to 4 leaves the view as
   * it is.
   */
  private static void zoom(int index)
  {
    switch(index)
    {
      case 1:
        m_View.setView(new Point2d(-554.816065,  76.481282), 0.548008, 0);
      break;
      case 2:
        m_View.setView(new Point2d(-253.890398, 242.091380), 0.308013, 0);
      break;
      case 3:
        m_View.setView(new Point2d(-609.606817, 665.139835), 0.760603, 0);
      break;
      case 4:
        m_View.setView(new Point2d(293.795294, 739.222924), 0.826643, 0);
      break;
    }
  }

  public static void performPerformanceTest(Document document)
  {
  }

  /**
   * Drops the queue, streams, writers, window references and counters so a later run starts from
   * zero.
   */
  private static void cleanUp()
  {
    m_TestCases.clear();


    m_Section1_Stream     = null;
    m_Section2_Stream     = null;
    m_Section1            = null;
    m_Section2            = null;
    m_Count               = 0;
    m_Progress            = 0;
    m_ProgressWnd         = null;
    m_ProgressBar         = null;
    m_View                = null;
  }

  /**
   * Each case gives count+1 regenerations. For a count of 3, the first call starts the case and
   * sets m_Count to 3, then regenerates. The next three calls lower m_Count to 2, 1 and 0, each
   * regenerating. The fifth call completes the case and starts the next one.
   */
  public static void x()
  {
    if (m_Count>0)
    {
      m_Count--;
      m_ProgressBar.setValue(m_Progress++);
      m_View.disposeRegenBuffer();
      m_View.causeRegen();
      return;
    }

    if (m_TestCase!=null)
    {
      m_TestCase.testCompleted();
      m_TestCase = null;
    }

    // Reached only when no case is left running, so the report holds every completed case.
    if (m_TestCases.isEmpty())
    {
      generateReport();
      cleanUp();
      return;
    }

    m_TestCase   = (TestCase) m_TestCases.removeFirst();
    m_Count      = m_TestCase.getCount();

    m_TestCase.setUpTest(m_View);
    m_View.disposeRegenBuffer();
    m_View.causeRegen();
  }

  /**
   * Replaces the progress window's contents with a scrollable text area holding section 1 followed
   * by section 2, plus a button that copies that text.
   */
  public static void generateReport()
  {
    m_ProgressWnd.getContentPane().removeAll();
    final JTextArea  report = new JTextArea();
    final JScrollPane scroll  = new JScrollPane(report);
    JPanel panel = PartFactory.createVerticalBox();

    scroll.setPreferredSize(new Dimension(600,400));
    try
    {
      // Closing the writers flushes their buffered text into the byte streams; without it,
      // toString below could miss output.
      m_Section1.close();
      m_Section2.close();
      
      m_Section1_Stream.flush();
      m_Section2_Stream.flush();

      // toString decodes the bytes with the platform's default charset.
      report.setText(m_Section1_Stream.toString()+m_Section2_Stream.toString());
      
      m_Section1_Stream.close();
      m_Section2_Stream.close();
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }

    panel.add(scroll);
    JButton copy = new JButton("Copy To Clipboard");
    copy.setAlignmentX(0.5f);
    panel.setAlignmentX(0.5f);
    copy.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        StringSelection clipString = new StringSelection(report.getText());
        // The StringSelection is both the contents and the clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clipString, clipString);
      }
    });
    panel.add(Box.createVerticalStrut(4));
    panel.add(copy);
    panel.add(Box.createVerticalStrut(4));
    m_ProgressWnd.getContentPane().add(panel);
    m_ProgressWnd.pack();
    m_Document.getApplication();
    Application.centerWindow(m_ProgressWnd);
  }

  /**
   * Hides the progress window if one exists, then resets state. The report is not generated.
   */
  public static void cancel()
  {
    if (m_ProgressWnd != null) m_ProgressWnd.setVisible(false);
    cleanUp();
  }

  /**
   * Does nothing when no case is running.
   */
  public static void configureGraphics(Graphics2D g2)
  {
    if (m_TestCase != null) m_TestCase.configureGraphics(g2);
  }
}
