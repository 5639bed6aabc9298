// Stand-in for the JavaScript plug-in: a package a generator can also run through npx.
package com.intellij.lang.javascript.boilerplate;

public class NpxPackageDescriptor {
  public static class NpxCommand {
    private final String myPackageName;
    private final String myCommand;

    public NpxCommand(String packageName, String command) {
      myPackageName = packageName;
      myCommand = command;
    }

    public String getPackageName() {
      return myPackageName;
    }

    public String getCommand() {
      return myCommand;
    }
  }
}
