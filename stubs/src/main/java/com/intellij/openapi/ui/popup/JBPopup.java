// Stand-in for the IDE host: a popup window; here none is shown and it is never accepted.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;

import java.awt.event.InputEvent;

public interface JBPopup extends com.intellij.openapi.Disposable {
  @Override
  default void dispose() {
  }

  default void showInBestPositionFor(Editor editor) {
  }

  default void closeOk(InputEvent e) {
  }

  default void showCenteredInCurrentWindow(com.intellij.openapi.project.Project project) {
  }
}
