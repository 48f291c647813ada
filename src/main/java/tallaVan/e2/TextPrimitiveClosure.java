package tallaVan.e2;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TextPrimitiveClosure extends JMenuItem
{
	TextPrimitiveClosure(String caption, Icon icon)
	{
		super(caption,icon);
		addActionListener(new ActionListener(){@Override public void actionPerformed(ActionEvent ae)
		{
			if(TextPrimitive.m_TextPrimitive!=null) TextPrimitive.m_Document.m_TextEditor.edit(TextPrimitive.m_TextPrimitive);
		}});
	}
}
