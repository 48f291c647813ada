package tallaVan;

import jApp.Command;

/**
	An argument of the drafting rules: a clicked point, a picked shape or a typed number,
	with the command that produced it and a description of what it stands for.
*/
public class DraftArgument extends Argument
{
	private String	m_Description;
	private Command	m_Source;

	public DraftArgument(String description, Command source, int kind, Object value, boolean tentative)
	{
		super(kind, value, tentative);
		m_Description = description;
		m_Source = source;
	}

	// modifiers: the mouse event's modifier keys; DraftCommand keeps track of them itself
	public DraftArgument(String description, Command source, int kind, Object value, int modifiers, boolean tentative)
	{
		this(description, source, kind, value, tentative);
	}

	public String getDescription()
	{
		return m_Description;
	}

	public Command getSource()
	{
		return m_Source;
	}
}
