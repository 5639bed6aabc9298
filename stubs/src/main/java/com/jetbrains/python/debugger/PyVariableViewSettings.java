// Stand-in for the IDE host (the Python plug-in): the variables view's settings actions.
package com.jetbrains.python.debugger;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class PyVariableViewSettings {
  /** Shows the variables without their special members. */
  public static class SimplifiedView extends ToggleAction {
    private boolean mySelected;

    public SimplifiedView(Project project) {
      super("Simplified Variables View");
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
      return mySelected;
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
      mySelected = state;
    }
  }

  /** The policy of loading the variables' values; its listeners hear when it changes. */
  public static class VariablesPolicyGroup extends DefaultActionGroup {
    private final List<Runnable> myListeners = new ArrayList<>();

    public void addValuesPolicyListener(Runnable listener) {
      myListeners.add(listener);
    }
  }
}
