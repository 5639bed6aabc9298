// Stand-in for the IDE host: the settings of one directory-diff window (the caller's own values, extra toolbar actions).
package com.intellij.ide.diff;

import com.intellij.openapi.actionSystem.AnAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirDiffSettings {
  public final Map<String, Object> customSettings = new HashMap<String, Object>();
  private final List<AnAction> myExtraActions = new ArrayList<AnAction>();

  public void addExtraAction(AnAction action) {
    myExtraActions.add(action);
  }

  public List<AnAction> getExtraActions() {
    return myExtraActions;
  }
}
