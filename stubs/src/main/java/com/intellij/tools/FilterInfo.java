// Stand-in for the IDE host: an external tool's output filter (a name and the regular expression of its links).
package com.intellij.tools;

public class FilterInfo {
  private String myRegExp;

  public String getRegExp() { return myRegExp; }
}
