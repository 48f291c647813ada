/*
 * Opens a window holding a text field and a button, then binds the A key and the left arrow to
 * actions that print their names, through the panel's window-wide input map.
 */
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class SSCCE {
  public static void main(String args[]){
    System.out.println("HELLO");

    JFrame f = new JFrame();
    f.setLocation(100,100);
    f.setVisible(true);
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    JPanel p = new JPanel();
    p.add(new JTextField("TEXTFIELD"));
    p.add(new JButton("BUTTON"));
    f.add(p);
    f.pack();
    p.requestFocus();

    Action A = new AbstractAction(){
      public void actionPerformed(ActionEvent e) {
        System.out.println("A");
      }
    };
    Action LEFT = new AbstractAction(){
      public void actionPerformed(ActionEvent e) {
        System.out.println("LEFT");
      }
    };

    // WHEN_IN_FOCUSED_WINDOW looks these keystrokes up whenever the window has focus, even while
    // the text field or button owns it.
    InputMap imap = p.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    imap.put(KeyStroke.getKeyStroke("A"),"A");
    // The same string key ties each input map entry to its action.
    p.getActionMap().put("A",A);
    imap.put(KeyStroke.getKeyStroke("LEFT"),"LEFT");
    p.getActionMap().put("LEFT",LEFT);
  }
}
