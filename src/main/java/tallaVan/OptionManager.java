/*
 * Registers options on demand, one per name and client object, and shows them as toggle buttons in
 * tool panels. Callers read a value through getBooleanOption or getOption. The first request for a
 * pair adds it to m_Options and sets m_Agent, the variable each panel from newOptionPanel is
 * connected to. A panel's stateChanged clears it and rebuilds the buttons from m_Options. Each
 * option's value lives in a Variable in m_Variables, created with the first listed value as the
 * default.
 */
package tallaVan;

import jApp.Connector;
import jApp.JRadioButtonConnector;
import jApp.MiniBorder;
import jApp.PartFactory;
import jApp.Variable;
import jApp.utils.GlobalEventHook;

import java.awt.GridLayout;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OptionManager
{
   /**
    * Entries are never removed, so a value survives disableOptions and is found again when the
    * same option is re-registered.
    */
   public HashMap<OptionSpecifier, Variable> m_Variables = new HashMap(); // option specifier --> option Variable
   /**
    * Order decides the button order, and the first entry is the option that toggleOption flips.
    */
   public LinkedList<OptionSpecifier>        m_Options   = new LinkedList(); // option specifiers
   /**
    * Its value itself carries no meaning. Setting it only signals panels connected to it to
    * rebuild.
    */
   private Variable m_Agent = new Variable();
   /**
    * Shared value list for boolean options: true is the default and comes first among the buttons.
    */
   private Object  []m_BooleanValues = new Object[] { true, false };

   /**
    * Identity is the option name plus the client by reference. The option values are not part of
    * equals, so a later request with different values matches the first registration and keeps its
    * values.
    */
   private static final class OptionSpecifier
   {
      String    m_OptionName;
      Object [] m_OptionValues;
      Object    m_Client;
      
      OptionSpecifier(String optionName, Object client, Object []optionValues)
      {
        m_OptionName   = optionName;
        m_Client       = client;
        m_OptionValues = optionValues;
      }

      public boolean equals(Object other)
      {
        boolean r = other!=null
                    && other instanceof OptionSpecifier
                    && m_OptionName.equals(((OptionSpecifier)other).m_OptionName)
                    && m_Client == ((OptionSpecifier)other).m_Client;
        return r;
      }

      public int hashCode()
      {
        // Consistent with equals: the same client reference and name always give the same sum.
        return m_OptionName.hashCode()+m_Client.hashCode();
      }
   }

   /**
    * Creates the Variable lazily, so deflt is used only on the first request for an option.
    */
   private Variable getVariable(OptionSpecifier os, Object deflt)
   {
      if (!m_Variables.containsKey(os)) m_Variables.put(os, new Variable(deflt));
      return (Variable) m_Variables.get(os);
   }

   /**
     * Acquire a boolean option,
     * add a button displaying the Variable state.
     *
     * @param optionName String an option name
     * @param client Object
     * @return boolean
     */
   public boolean getBooleanOption(String optionName, Object client)  // option name
   {
      OptionSpecifier option = new OptionSpecifier(optionName, client, m_BooleanValues);

      if (!m_Options.contains(option))
      {
        m_Options.add(option);
        m_Agent.setValue(null);
      }

      // With m_BooleanValues, a new boolean option starts as true.
      return getVariable(option, m_BooleanValues[0]).booleanValue();
   }

   /**
     * Acquire a option, returns its value,
     * add a button displaying the Variable state.
     *
     * @param optionName String
     * @param client Object
     * @param optionValues Object[]
     * @return Object
     */
   public Object getOption(String optionName, Object client, Object []optionValues)
   {
      OptionSpecifier option = new OptionSpecifier(optionName, client, optionValues);

      if (!m_Options.contains(option))
      {
        m_Options.add(option);
        m_Agent.setValue(null);
      }

      // optionValues needs at least one element, because its first entry is the default.
      return getVariable(option, optionValues[0]).getValue();
   }

   private void addButtons(JComponent panel)
   {
      for(OptionSpecifier option : m_Options)
      {
        // One Variable per option is shared by all of its buttons, so selecting one button changes
        // the value that the others reflect.
        Variable variable = this.getVariable(option, option.m_OptionValues[0]);

        for(Object value : option.m_OptionValues)
        {
          JToggleButton button = new JToggleButton();
          button.setFocusable(false);
          button.setBorder(MiniBorder.getInstance());
          panel.add(button);
          // Icon file and tooltip are both looked up by name_value. For example, option "snap"
          // with value true uses "snap_true.gif" and tooltip key "snap_true".
          String valuename = option.m_OptionName+"_"+value;
          button.setIcon(PartFactory.loadIcon(valuename+".gif")); // !!! hardcoded!;
          button.setToolTipText(ToolTips.getToolTip(valuename));  // !!! hardcoded!;
          new JRadioButtonConnector(button, variable, value);
        }
      }
      panel.revalidate();
   }

   /**
    * Vertical toolbar laid out as a two-column grid. GridLayout(0,2) adds rows as buttons are
    * added.
    */
   abstract class OptionPanel extends JToolBar implements ChangeListener
   {
     public OptionPanel()
     {
       super("Options", JToolBar.VERTICAL);
       this.setLayout(new GridLayout(0,2));
     }
   }

   public JComponent newOptionPanel(final int w)
   {
     JComponent t=new OptionPanel()
     {
       public void stateChanged(ChangeEvent ce)
       {
         this.removeAll();
         addButtons(this);
       }
     };
     
     t.setAlignmentX(JToolBar.LEFT_ALIGNMENT);
     new Connector(t, m_Agent);
     t.setAlignmentY(JToolBar.TOP_ALIGNMENT);
     return t;
   }

   /**
    * Flips the boolean value of the first registered option. A ClassCastException raised while
    * doing so is caught and ignored.
    */
   public void toggleOption()
   {
     if (!m_Options.isEmpty())
     try
     {
       OptionSpecifier option = (OptionSpecifier) m_Options.getFirst();
       Variable variable = getVariable(option, null);
       variable.setValue(!variable.booleanValue());
       GlobalEventHook.postMouseNotMovedEvent();
     }
     catch(ClassCastException e)
     {
     }
   }

   public void disableOptions()
   {
     // The emptiness check means an already empty manager does not set m_Agent and trigger another
     // rebuild.
     if (!m_Options.isEmpty())
     {
       m_Options.clear();
       m_Agent.setValue(null);
     }
   }
}
