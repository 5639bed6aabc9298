// Stand-in for the IDE host: a component that brings its own toolbar actions.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.ActionGroup;

import javax.swing.JComponent;

public interface ComponentWithActions {
  ActionGroup getToolbarActions();

  JComponent getSearchComponent();

  String getToolbarPlace();

  JComponent getToolbarContextComponent();

  JComponent getComponent();

  boolean isContentBuiltIn();
}
