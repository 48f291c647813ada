package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.StringVariable;
import jApp.Variable;

import tallaVan.TallaVanApplication;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The licence check. A copy without a verified registration is an evaluation
 * copy; its evaluation period runs from its first start, which is recorded in
 * the preferences. Once it has expired, documents can no longer be saved.
 */
public class RegistrationDialog extends ModalDialog
{
	private static final long EVALUATION_DAYS = 30;

	/** First start of this copy in ms (0 = not yet recorded), kept in the preferences. */
	private static Variable m_FirstStart;

	private TallaVanApplication m_Application;

	private StringVariable m_Whom = new StringVariable("");

	private StringVariable m_Code = new StringVariable("");

	private JLabel m_Status = new JLabel();

	public RegistrationDialog(TallaVanApplication application)
	{
		super(null, "Register");
		m_Application = application;
		m_FirstStart = application.addVariable("EVALUATION_FIRST_START", new Variable(Long.valueOf(0)));

		JPanel topbox = PartFactory.createVerticalBox();
		PartFactory.Alligner aligner = new PartFactory.Alligner();

		JPanel box0 = PartFactory.createVerticalBox("Status");
		box0.add(m_Status);

		JPanel box1 = PartFactory.createVerticalBox("Registration");
		box1.add(PartFactory.createEntryField(aligner, "Licensee", 250, null, m_Whom, null));
		box1.add(PartFactory.createEntryField(aligner, "Registration code", 250, null, m_Code, null));

		aligner.allign();
		topbox.add(box0);
		topbox.add(box1);
		topbox.add(ModalDialog.createOkCancelPanel(this));
		setContent(topbox);
	}

	/**
	 * Records the start of the evaluation period on the first start. True only
	 * for a verified registration, and a copy holds none: no code verifies.
	 */
	public boolean checkRegistration()
	{
		firstStart();
		return false;
	}

	/** Tools > Register...: the licensee and the registration code are entered and checked. */
	public int showDialog()
	{
		String date = DateFormat.getDateInstance().format(getExpires());
		m_Status.setText("<html>Unregistered (Evaluation Copy)<br>"
				+ (hasExpired() ? "The evaluation period expired on " + date + ": saving is not allowed."
						: "The evaluation period ends on " + date + ".") + "</html>");
		m_Whom.setValue("");
		m_Code.setValue("");

		int r = super.showDialog(m_Application.getActiveWindow());
		if (r == OK_OPTION && !verify(m_Whom.stringValue(), m_Code.stringValue()))
		{
			m_Application.showMessageDialog(m_Application.getActiveWindow(),
					"The registration code is not valid.\nThis copy stays an evaluation copy.",
					"Register", JOptionPane.ERROR_MESSAGE);
		}
		return r;
	}

	// No key algorithm exists for this program, so no code can be verified: every code is refused.
	private static boolean verify(String whom, String code)
	{
		return false;
	}

	/** A value of the verified registration ("whom" = the licensee); a copy holds none. */
	public static String getRegisrationValue(String key)
	{
		return "";
	}

	/** The end of the evaluation period. */
	public static Date getExpires()
	{
		return new Date(firstStart() + EVALUATION_DAYS * 24L * 60L * 60L * 1000L);
	}

	public static boolean hasExpired()
	{
		return !new Date().before(getExpires());
	}

	private static long firstStart()
	{
		long start = ((Number) m_FirstStart.getValue()).longValue();
		if (start == 0)
		{
			start = System.currentTimeMillis();
			m_FirstStart.setValue(Long.valueOf(start));
		}
		return start;
	}
}
