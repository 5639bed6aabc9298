// Stand-in for the IDE host: told when the tool windows that remote clients see have changed.
package com.intellij.ui.viewModel.extraction;

import com.intellij.util.messages.Topic;

public interface ToolWindowViewModelListener {
  Topic<ToolWindowViewModelListener> TOPIC = Topic.create("ToolWindowViewModelListener", ToolWindowViewModelListener.class);

  void toolWindowsChanged();
}
