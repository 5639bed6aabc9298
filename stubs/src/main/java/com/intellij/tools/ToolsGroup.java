// Stand-in for the IDE host: a named group of external tools.
package com.intellij.tools;

import java.util.ArrayList;
import java.util.List;

public class ToolsGroup<T extends Tool> {
  private final String myName;
  private final List<T> myElements = new ArrayList<>();

  public ToolsGroup(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public void addElement(T tool) {
    tool.setGroup(myName);
    myElements.add(tool);
  }

  public List<T> getElements() {
    return myElements;
  }
}
