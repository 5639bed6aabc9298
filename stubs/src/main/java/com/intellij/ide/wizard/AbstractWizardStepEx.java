// Stand-in for the IDE host: a step of a wizard dialog, which tells the wizard its id, its neighbours and when it changed.
package com.intellij.ide.wizard;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWizardStepEx {
  public enum CommitType {Prev, Next, Finish}

  public interface Listener {
    void stateChanged();
  }

  private String myTitle;
  private final List<Listener> myListeners = new ArrayList<>();

  public AbstractWizardStepEx(String title) {
    myTitle = title;
  }

  public abstract Object getStepId();

  public abstract Object getNextStepId();

  public abstract Object getPreviousStepId();

  public abstract boolean isComplete();

  public abstract void commit(CommitType commitType) throws CommitStepException;

  public abstract JComponent getComponent();

  public abstract JComponent getPreferredFocusedComponent();

  /** Called each time the wizard shows the step. */
  public void _init() {
  }

  public String getHelpId() {
    return null;
  }

  public String getTitle() {
    return myTitle;
  }

  protected void setTitle(String title) {
    myTitle = title;
  }

  public void addStepListener(Listener listener) {
    myListeners.add(listener);
  }

  protected void fireStateChanged() {
    for (Listener listener : myListeners) listener.stateChanged();
  }
}
