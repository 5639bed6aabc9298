// Stand-in for the IDE host: a file template (its name, extension and Velocity text).
package com.intellij.ide.fileTemplates;

public interface FileTemplate {
  String getName();

  String getExtension();

  String getText();
}
