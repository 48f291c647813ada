/*
 * Keeps a per-document edit log: a LinkedList of StatisticsEntry2 held in a Variable registered as
 * "EDIT_LOGS", each entry spanning one editing period by one user. updateUsage appends a period
 * from m_Time0 to now when ConfigParameters.m_LoggingEnabled is set, and moves m_Time0 forward
 * only on commit. showDialog adds such an uncommitted entry so the report covers the running
 * session, writes all entries and a total into text areas, and removes that entry again once the
 * modal dialog returns. StatisticsEntry is an older Serializable form that converts to
 * StatisticsEntry2.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Variable;

import tallaVan.DraftDocument;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog for showing/clearing edit-history
 */
public class StatisticsDialog extends ModalDialog
{
	/**
	 * Holds the same fields as StatisticsEntry2 and is turned into one by convertToNewElements.
	 */
	public static class StatisticsEntry implements Serializable
	{
		static final long serialVersionUID = -5934136566278782686L;

		private int m_Version=0;
		private String m_User;
		private Calendar m_Start,m_End;

		private static String SEPARATOR="\t";
		/**
		 * The quoted separator puts a literal tab between date and time, so each timestamp fills
		 * two tab-separated columns.
		 */
		private static SimpleDateFormat m_Formater=new SimpleDateFormat("yyyy.MM.dd'"+SEPARATOR+"'HH:mm:ss");

		//-------------------------------------------------------------------------------
		private StatisticsEntry(String user,Calendar start,Calendar end)
		{
			m_User=System.getProperty("user.name");
			m_Start=start;
			m_End=end;
		}

		//-------------------------------------------------------------------------------
		/**
		 * return difference in milliseconds between start and end of this entry.
		 */
		public long getDurationInMillis()
		{
			// Negative when end lies before start.
			return m_End.getTimeInMillis()-m_Start.getTimeInMillis();
		}

		//-------------------------------------------------------------------------------
		public String toString()
		{
			// One tab-separated line: user, then start date and time, then end date and time.
			return m_User+SEPARATOR+m_Formater.format(m_Start.getTime())+
					SEPARATOR+m_Formater.format(m_End.getTime());
		}

		public StatisticsEntry2 convertToNewElements(){
			// Passes the same Calendar objects, so both entries share them.
			return new StatisticsEntry2(m_User,m_Start,m_End);
		}
	}

	/**
	 * Static, so the last constructed dialog's document is the one confirmClear shows its prompt
	 * on.
	 */
	private static DraftDocument m_Document;
	public Variable m_EditLogs;
	/**
	 * Start of the period not yet committed; set when the dialog is created.
	 */
	private Calendar m_Time0=Calendar.getInstance();
	private JTextArea m_LogTextArea,m_SummaryField;

	//-------------------------------------------------------------------------------
	public void updateUsage(boolean commit)
	{
		if(!ConfigParameters.m_LoggingEnabled) return;
		LinkedList<StatisticsEntry2> log=(LinkedList<StatisticsEntry2>)m_EditLogs.getValue();
		String user=System.getProperty("user.name");
		Calendar start=m_Time0;
		Calendar end=Calendar.getInstance();
		// The entry runs from m_Time0 to now; without commit m_Time0 stays put, so the next entry
		// starts at the same moment.
		log.add(new StatisticsEntry2(user,start,end));
		if (commit) m_Time0=end;
	}

	//-------------------------------------------------------------------------------
	private boolean confirmClear()
	{
		int n=m_Document.showConfirmDialog(
				"This will clear all Edit Log info.\n"+
						"Undo is not available.\n"+
						"Clear Edit Log?\n","Confirm Clear...", JOptionPane.YES_NO_OPTION);
		// Only YES clears; No or closing the prompt leaves the log alone.
		if (n==JOptionPane.YES_OPTION) return true;
		else return false;
	}

	//-------------------------------------------------------------------------------
	public StatisticsDialog(DraftDocument doc)
	{
		super(doc,"Edit-Log Entries");
		m_Document=doc;
		// Each dialog registers a fresh empty list under "EDIT_LOGS" and keeps the Variable it
		// created.
		m_Document.addVariable(null,"EDIT_LOGS",m_EditLogs=new Variable(new LinkedList<StatisticsEntry2>()));
		m_LogTextArea=new JTextArea();
		m_SummaryField=new JTextArea();
		JScrollPane scroll = new JScrollPane(m_LogTextArea);

		JPanel panel=PartFactory.createVerticalBox();

		scroll.setPreferredSize(new Dimension(600,400));
		panel.add(scroll);

		JButton copyButton=new JButton("Copy To Clipboard");
		copyButton.addActionListener( new ActionListener()
		{public void actionPerformed(ActionEvent e)
		{
			StringSelection clipString = new StringSelection(m_LogTextArea.getText());
			// Copies what the text area currently shows, not the live list.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clipString,clipString);
		} });


		JButton clearButton=new JButton("Clear Log");
		clearButton.addActionListener( new ActionListener()
		{public void actionPerformed(ActionEvent e)
		{
			if (confirmClear())
			{
				m_LogTextArea.setText("");
				m_SummaryField.setText("");
				// Cleared in place, so the Variable keeps the same, now empty, list.
				LinkedList<StatisticsEntry2> log=(LinkedList<StatisticsEntry2>)m_EditLogs.getValue();
				log.clear();
			}
		} });

		JButton closeButton=new JButton("Close");
		closeButton.addActionListener( new ActionListener()
		{public void actionPerformed(ActionEvent e)
		{
			closeDialog();
		} });

		JPanel toolbar=PartFactory.createHorizontalBox();
		toolbar.add(m_SummaryField);
		toolbar.add(Box.createHorizontalStrut(20));
		toolbar.add(Box.createHorizontalGlue());
		toolbar.add(clearButton);
		toolbar.add(Box.createHorizontalStrut(40));
		toolbar.add(copyButton);
		toolbar.add(Box.createHorizontalStrut(20));
		toolbar.add(closeButton);
		toolbar.add(Box.createHorizontalStrut(20));

		panel.add(Box.createVerticalStrut(4));
		panel.add(toolbar);
		panel.add(Box.createVerticalStrut(4));
		setContent(panel);
	}

	//-------------------------------------------------------------------------------
	public int showDialog()
	{
		// Read before updateUsage so the removal after the dialog matches whether an entry was
		// actually appended.
		boolean logged=ConfigParameters.m_LoggingEnabled;
		updateUsage(false);
		LinkedList<StatisticsEntry2> log=(LinkedList<StatisticsEntry2>)m_EditLogs.getValue();
		try
		{
			ByteArrayOutputStream stream=new ByteArrayOutputStream();
			PrintWriter writer=new PrintWriter(stream);
			// Counts whole seconds, each entry truncated before adding: 1500 ms and 2500 ms add up
			// to 1 + 2 = 3; the compound += narrows the long quotient into the int.
			int sum=0;
			for(StatisticsEntry2 entry: log)
			{
				writer.println(entry);
				sum+=entry.getDurationInMillis()/1000;
			}
			// Closing the writer flushes its buffer into the stream; without it the text area
			// would be empty or cut short.
			writer.close();
			stream.flush();
			m_LogTextArea.setText(stream.toString());
			// Sum 7384 gives 2 h and (7384 % 3600) / 60 = 3 min; sum 125 gives "Total edit time: 2
			// min " with hours left out.
			int hours=sum/3600;
			int minutes=(sum%3600)/60;
			String summary="Total edit time: "+ (hours!=0 ? hours+" h " : "")+minutes+" min ";
			if (!ConfigParameters.m_LoggingEnabled)
				summary+="(loggin disabled) ";
			m_SummaryField.setText(summary);
			stream.close();
		}
		catch(IOException e)
		{e.printStackTrace(); }

		int ret=super.showDialog();
		//remove last entry during report
		if (logged && !log.isEmpty()) log.removeLast();
		return ret;
	}
}
