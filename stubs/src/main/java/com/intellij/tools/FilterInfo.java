// Stand-in for the IDE host: an external tool's output filter (a name and the regular expression of its links).
package com.intellij.tools;

public class FilterInfo {
  private String myName;
  private String myDescription;
  private String myRegExp;

  public FilterInfo() {
  }

  public FilterInfo(String regExp, String name, String description) {
    myRegExp = regExp;
    myName = name;
    myDescription = description;
  }

  public String getName() { return myName; }
  public String getDescription() { return myDescription; }
  public String getRegExp() { return myRegExp; }
}
