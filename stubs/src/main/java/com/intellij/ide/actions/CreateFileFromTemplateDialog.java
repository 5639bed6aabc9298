// Stand-in for the IDE host: the dialog of a "new file from template" action (name and kind).
package com.intellij.ide.actions;

import javax.swing.Icon;

public class CreateFileFromTemplateDialog {
  public interface Builder {
    Builder setTitle(String title);

    Builder addKind(String kind, Icon icon, String templateName);
  }
}
