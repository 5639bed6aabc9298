// Stand-in for the IDE host: the queue of UI work under modal dialogs.
package com.intellij.openapi.application.impl;

public final class LaterInvocator {
  private LaterInvocator() {
  }

  public static void forceLeaveAllModals(String reason) {
  }
}
