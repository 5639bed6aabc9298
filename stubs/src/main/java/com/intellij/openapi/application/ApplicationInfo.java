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

    public String asString() {
      return myText;
    }
  }
}
