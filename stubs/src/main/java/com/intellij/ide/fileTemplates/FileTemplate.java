// Stand-in for the IDE host: a file template (its name, extension and Velocity text).
package com.intellij.ide.fileTemplates;

public interface FileTemplate {
  String getName();

  String getExtension();

  String getText();

  /** Whether the created file is opened for live-template editing of its variables. */
  default boolean isLiveTemplateEnabled() {
    return false;
  }
}
