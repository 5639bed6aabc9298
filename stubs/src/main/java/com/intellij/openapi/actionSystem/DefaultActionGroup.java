// Stand-in for the IDE host: a list of actions.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myActions = new ArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(AnAction... actions) {
    myActions.addAll(Arrays.asList(actions));
  }

  public DefaultActionGroup(String shortName, boolean popup) {
    getTemplatePresentation().setText(shortName);
    setPopup(popup);
  }

  public DefaultActionGroup(java.util.List<? extends AnAction> actions) {
    addAll(actions);
  }

  public void addAll(AnAction... actions) {
    addAll(java.util.Arrays.asList(actions));
  }

  public void addAll(java.util.Collection<? extends AnAction> actions) {
    for (AnAction action : actions) add(action);
  }

  public void add(AnAction action) {
    myActions.add(action);
  }

  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return myActions.toArray(new AnAction[0]);
  }

  public ActionInGroup addAction(AnAction action) {
    myActions.add(action);
    return new ActionInGroup(this, action);
  }

  /** Adds the action at the start or the end (the constraints' other anchors are not served). */
  public ActionInGroup addAction(AnAction action, Constraints constraint, java.util.function.Function<AnAction, String> actionIds) {
    if (constraint == Constraints.FIRST) myActions.add(0, action); else myActions.add(action);
    return new ActionInGroup(this, action);
  }

  public void remove(AnAction action, String id) {
    myActions.remove(action);
  }

  /**
   * Adds nothing here, while the platform appends a separator, so getChildren never returns one.
   */
  public void addSeparator() {
  }

  public void removeAll() {
    myActions.clear();
  }
}
