// Stand-in for the IDE host: opens a help topic (here: nothing to open).
package com.intellij.openapi.help;

public class HelpManager {
  private static final HelpManager INSTANCE = new HelpManager();

  public static HelpManager getInstance() {
    return INSTANCE;
  }

  public void invokeHelp(String id) {
  }
}
