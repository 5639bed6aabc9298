// Stand-in for the IDE host: the project's message-bus topics.
package com.intellij;

import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.util.messages.Topic;

public class ProjectTopics {
  public static final Topic<ModuleRootListener> PROJECT_ROOTS = new Topic<>("project root changes", ModuleRootListener.class);
}
