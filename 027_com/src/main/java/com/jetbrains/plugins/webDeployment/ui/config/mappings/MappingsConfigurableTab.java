/*
 * Places the mappings editor as a tab in the deployment settings dialog, and passes each tab call
 * on to one MappingsConfigurableForm built from the project, server state provider and shared
 * data. The tab owns the form's lifetime through Disposer, and the project in turn owns the tab.
 */
package com.jetbrains.plugins.webDeployment.ui.config.mappings;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.UserDataHolder;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTab;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTabProvider;
import com.jetbrains.plugins.webDeployment.ui.config.SettingsDeployable;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MappingsConfigurableTab implements DeploymentConfigurableTab, Disposable {
  /**
   * Holds all the UI and editing state; this class only forwards calls to it.
   */
  private final MappingsConfigurableForm myForm;
  /**
   * Returned by getWeight, which the dialog uses to place this tab among the others.
   */
  static final int WEIGHT = 1;
  public static final int INDEX = 1;

  public MappingsConfigurableTab(Project project, DeploymentConfigurableTabProvider.ServerStateProvider stateProvider,
                                 UserDataHolder sharedData) {
    myForm = new MappingsConfigurableForm(project, stateProvider, sharedData);
    // Registering the form as a child means disposing this tab also disposes the form.
    Disposer.register(this, myForm);
    // Ties the tab to the project, so it is disposed with the project at the latest, even if
    // disposeUIResources is never called.
    Disposer.register(project, this);
  }

  @Override
  public @NlsContexts.TabTitle String getTitle() {
    return getText();
  }

  @Override
  public int getWeight() {
    return WEIGHT;
  }

  @Override
  public @NotNull JComponent createComponent() {
    return myForm.getContentPane();
  }

  @Override
  public boolean isModified() {
    return myForm.isModified();
  }

  public void apply() throws ConfigurationException {
    myForm.apply();
  }

  @Override
  public void applyTo(SettingsDeployable deployable, boolean fromTabChange) {
    // The fromTabChange flag is ignored; the form applies the same way whether or not the user is
    // only switching tabs.
    myForm.applyTo(deployable);
  }

  @Override
  public void reset() {
    myForm.reset();
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }

  @Override
  public void disposeUIResources() {
    // Disposing this tab through Disposer also disposes the registered form, so dispose itself
    // needs no body.
    Disposer.dispose(this);
  }

  @Override
  public void dispose() {
    // do nothing
  }

  /**
   * Static, so the title can be read without creating a tab; getTitle returns the same text.
   */
  static @NlsContexts.TabTitle String getText() {
    return WDBundle.message("deployment.configurable.tab.mappings");
  }
}
