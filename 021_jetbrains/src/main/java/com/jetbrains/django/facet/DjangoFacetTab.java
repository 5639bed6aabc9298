/*
 * Editor tab for the Django facet settings, wrapping one DjangoSettingsPanel built for the editor
 * context's project. isModified, apply and reset all forward to that panel together with the facet
 * configuration given at construction, so the panel alone reads and writes the configuration.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DjangoFacetTab extends FacetEditorTab {
  private DjangoFacetConfiguration configuration;
  private DjangoSettingsPanel settingsPanel;

  public DjangoFacetTab(DjangoFacetConfiguration configuration, FacetEditorContext editorContext) {
    this.configuration = configuration;
    settingsPanel = new DjangoSettingsPanel(editorContext.getProject());
  }

  @Nls
  public String getDisplayName() {
    return "Django";
  }

  @NotNull
  public JComponent createComponent() {
    DjangoSettingsPanel result = settingsPanel;
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/django/facet/DjangoFacetTab.createComponent must not return null");
    }
    return result;
  }

  public boolean isModified() {
    return settingsPanel.isModified(configuration);
  }

  public void apply() {
    settingsPanel.apply(configuration);
  }

  public void reset() {
    settingsPanel.reset(configuration);
  }

  public void disposeUIResources() {
  }

  @Override
  public String getHelpTopic() {
    // Help topic id used to open help for this tab.
    return "django_support";
  }
}
