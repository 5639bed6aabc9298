// Stand-in for the IDE host: the IDE's name and build number.
package com.intellij.openapi.application;

public class ApplicationInfo {
  private static final ApplicationInfo ourInstance = new ApplicationInfo();

  public static ApplicationInfo getInstance() {
    return ourInstance;
  }

  public BuildNumber getBuild() {
    return new BuildNumber(System.getProperty("idea.build.number", "0.0"));
  }

  public static class BuildNumber {
    private final String myText;

    public BuildNumber(String text) {
      myText = text;
    }

    /** The product code before the dash ("IU" of "IU-253.1"), or empty when the number has none. */
    public String getProductCode() {
      int dash = myText.indexOf('-');
      return dash < 0 ? "" : myText.substring(0, dash);
    }

    public String asStringWithoutProductCode() {
      return myText.substring(myText.indexOf('-') + 1);
    }

    public String asString() {
      return myText;
    }
  }
}
