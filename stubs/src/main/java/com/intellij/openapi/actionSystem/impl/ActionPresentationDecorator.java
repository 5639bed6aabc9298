// Stand-in for the IDE host: the one decorator of the texts that actions show (none unless set).
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class ActionPresentationDecorator {
  private static volatile ActionPresentationDecorator ourInstance;

  public static ActionPresentationDecorator getInstance() {
    return ourInstance;
  }

  public static void setInstance(ActionPresentationDecorator decorator) {
    ourInstance = decorator;
  }

  public abstract String decorateText(AnAction action, String text);
}
