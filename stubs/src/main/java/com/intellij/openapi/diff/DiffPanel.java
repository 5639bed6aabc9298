// Stand-in for the IDE host: a two-sided diff viewer embedded in another window (no viewer here: it holds the request).
package com.intellij.openapi.diff;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface DiffPanel extends Disposable {
  void setRequestFocus(boolean requestFocus);

  void setDiffRequest(DiffRequest request);

  void setTitle1(String title);

  void setTitle2(String title);

  JComponent getComponent();
}
