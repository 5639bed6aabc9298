// Stand-in for the IDE host (the debugger framework): the children of a value node.
package com.intellij.xdebugger.frame;

public class XValueChildrenList {
  public static final XValueChildrenList EMPTY = new XValueChildrenList();

  private final java.util.List<String> myNames = new java.util.ArrayList<>();
  private final java.util.List<Object> myValues = new java.util.ArrayList<>();

  public void add(String name, Object value) {
    myNames.add(name);
    myValues.add(value);
  }

  public int size() {
    return myNames.size();
  }

  public String getName(int i) {
    return myNames.get(i);
  }

  public Object getValue(int i) {
    return myValues.get(i);
  }
}
