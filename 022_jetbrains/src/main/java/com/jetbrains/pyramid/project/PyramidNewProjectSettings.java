package com.jetbrains.pyramid.project;

import com.jetbrains.python.templateLanguages.TemplateSettingsHolder;

/**
 * The new Pyramid project's settings: the template language and folder, and the pcreate scaffold.
 */
public class PyramidNewProjectSettings extends TemplateSettingsHolder {
  private String myScaffold;

  public String getScaffold() {
    return myScaffold;
  }

  public void setScaffold(String scaffold) {
    myScaffold = scaffold;
  }
}
