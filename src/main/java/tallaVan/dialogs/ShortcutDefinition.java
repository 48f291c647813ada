package tallaVan.dialogs;

import java.io.Serializable;

import javax.swing.KeyStroke;

/**
 * One row of the Shortcuts dialog: the action it belongs to, its name, its key
 * and whether it is momentary. Kept in the application variable KEYBOARD_SHORTCUTS.
 */
public class ShortcutDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** Identifies the action (its class name). */
	public Object m_Reference;

	public String m_Name;

	public KeyStroke m_KeyStroke;

	/** The action runs only while the key is held. */
	public boolean m_Momentary;

	public ShortcutDefinition(Object reference, String name, KeyStroke keyStroke, boolean momentary)
	{
		m_Reference = reference;
		m_Name = name;
		m_KeyStroke = keyStroke;
		m_Momentary = momentary;
	}

	public ShortcutDefinition(ShortcutDefinition other)
	{
		this(other.m_Reference, other.m_Name, other.m_KeyStroke, other.m_Momentary);
	}
}
