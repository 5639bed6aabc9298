// Stand-in for the IDE host (the Python plug-in): the new-project wizard's template language and templates folder fields.
package com.jetbrains.python.templateLanguages;

import com.intellij.facet.ui.FacetValidatorsManager;

import javax.swing.JPanel;

public class TemplateLanguagePanel extends JPanel {
  private String myTemplateLanguage;
  private String myTemplatesFolder;

  public String getTemplateLanguage() {
    return myTemplateLanguage;
  }

  public void setTemplateLanguage(String templateLanguage) {
    myTemplateLanguage = templateLanguage;
  }

  public String getTemplatesFolder() {
    return myTemplatesFolder;
  }

  public void setTemplatesFolder(String templatesFolder) {
    myTemplatesFolder = templatesFolder;
  }

  public void saveSettings(TemplateSettingsHolder settings) {
    settings.setTemplateLanguage(myTemplateLanguage);
    settings.setTemplatesFolder(myTemplatesFolder);
  }

  public void registerValidators(FacetValidatorsManager validatorsManager) {
  }

  /** The width and height of the panel's field labels. */
  public java.awt.Dimension getLabelSize() {
    return new java.awt.Dimension();
  }

  /** The wizard's project location changed (the new project's name). */
  public void locationChanged(String newLocation) {
  }
}
