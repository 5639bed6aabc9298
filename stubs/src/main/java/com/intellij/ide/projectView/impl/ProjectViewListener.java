// Stand-in for the IDE host: told when a project view pane is to be updated.
package com.intellij.ide.projectView.impl;

import com.intellij.util.messages.Topic;

public interface ProjectViewListener {
  Topic<ProjectViewListener> TOPIC = new Topic<>(ProjectViewListener.class);

  default void paneUpdateScheduled(AbstractProjectViewPane pane) {
  }
}
