// Stand-in for the IDE host: a named group of file templates shown in the templates settings.
package com.intellij.ide.fileTemplates;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public class FileTemplateGroupDescriptor {
  private final String myTitle;
  private final Icon myIcon;
  private final List<String> myTemplates = new ArrayList<>();

  public FileTemplateGroupDescriptor(String title, Icon icon) {
    myTitle = title;
    myIcon = icon;
  }

  public String getTitle() {
    return myTitle;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void addTemplate(String templateName) {
    myTemplates.add(templateName);
  }

  /** The names of the templates added so far. */
  public List<String> getTemplates() {
    return myTemplates;
  }
}
