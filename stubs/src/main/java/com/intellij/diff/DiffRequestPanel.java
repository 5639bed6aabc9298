// Stand-in for the IDE host: a panel that shows one diff request.
package com.intellij.diff;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DiffRequestPanel {
  private final JPanel myComponent = new JPanel();
  private DiffRequest myRequest;

  public <T> void putContextHints(Key<T> key, T value) {
  }

  public void setRequest(DiffRequest request) {
    myRequest = request;
  }

  public JComponent getComponent() {
    return myComponent;
  }
}
