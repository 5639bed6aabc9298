// Stand-in for the IDE host: the external tools of one kind, by group (kept in memory here; the host stores them as schemes).
package com.intellij.tools;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseToolManager<T extends Tool> {
  private final List<ToolsGroup<T>> myGroups = new ArrayList<>();

  public List<T> getTools() {
    List<T> result = new ArrayList<>();
    for (ToolsGroup<T> group : myGroups) result.addAll(group.getElements());
    return result;
  }

  public List<ToolsGroup<T>> getGroups() {
    return new ArrayList<>(myGroups);
  }

  public void setTools(ToolsGroup<T>[] groups) {
    myGroups.clear();
    myGroups.addAll(List.of(groups));
  }
}
