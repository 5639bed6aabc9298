// Stand-in for the IDE host (the Python plug-in): new-project settings of a framework with templates.
package com.jetbrains.python.templateLanguages;

import com.jetbrains.python.newProject.PyNewProjectSettings;

public class TemplateSettingsHolder extends PyNewProjectSettings {
  private String myTemplatesFolder;
  private String myTemplateLanguage;

  public String getTemplatesFolder() {
    return myTemplatesFolder;
  }

  public void setTemplatesFolder(String templatesFolder) {
    myTemplatesFolder = templatesFolder;
  }

  public String getTemplateLanguage() {
    return myTemplateLanguage;
  }

  public void setTemplateLanguage(String templateLanguage) {
    myTemplateLanguage = templateLanguage;
  }
}
