// Stand-in for the IDE host: runs the commands that another party (a remote client) starts and finishes.
package com.intellij.openapi.command.impl;

public class ForeignCommandProcessor {
  private static final ForeignCommandProcessor INSTANCE = new ForeignCommandProcessor();

  public static ForeignCommandProcessor getInstance() {
    return INSTANCE;
  }

  public void startCommand(CmdEvent event) {
  }

  public void finishCommand(CmdEvent event) {
  }
}
