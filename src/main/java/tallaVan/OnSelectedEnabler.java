/*
 * Enables an action while the document's selection is non-empty and disables it otherwise,
 * re-evaluating on every selection change event.
 */
package tallaVan;

import jApp.Document;
import jApp.Selection;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OnSelectedEnabler implements ChangeListener
{
  private Selection selection;
  private Action    action;

  public OnSelectedEnabler(Action action, Document document)
  {
    this.action = action;
    this.selection = document.getSelection();
    selection.addChangeListener(this);
  }

  public void stateChanged(ChangeEvent e)
  {
    action.setEnabled(!selection.isEmpty());
  }
}
