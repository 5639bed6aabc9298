/*
 * A project settings page that turns the App Engine facet of one module on or off and edits the
 * facet's configuration. The check box state is compared with whether a facet is present.
 * isModified reports any mismatch, and when both agree on a facet it also compares the panel
 * fields with the facet's configuration. apply then creates a facet from defaults plus the panel
 * values, removes the existing facet, or writes the panel into the existing configuration, and
 * finally attaches or detaches the module library. reset loads the facet back into the controls.
 */
package com.jetbrains.appengine;

import com.intellij.facet.FacetManager;
import com.intellij.facet.ModifiableFacetModel;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.NonDefaultProjectConfigurable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.facet.AppEngineFacetType;
import com.jetbrains.appengine.facet.AppEngineSettingsPanel;
import com.jetbrains.appengine.util.AppEngineUtil;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;

public class AppEngineConfigurable implements Configurable, NonDefaultProjectConfigurable {
  private JPanel mainPanel;
  private JCheckBox enableCheckBox;
  private JPanel settingsContainer;
  private AppEngineSettingsPanel settingsPanel;
  /**
   * May be null; reset then unchecks and disables the check box so the page cannot be used.
   */
  private final Module module;

  public AppEngineConfigurable(final Module module) {
    this.module = module;
    // Must run before the lines below, because it creates settingsContainer and enableCheckBox,
    // which they dereference.
    initComponents();
    settingsPanel = new AppEngineSettingsPanel();
    settingsContainer.add(settingsPanel, BorderLayout.CENTER);
    enableCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Enables or disables the settings panel together with its child fields as soon as the box
        // is clicked, before apply or reset runs.
        UIUtil.setEnabled(settingsPanel, enableCheckBox.isSelected(), true);
      }
    });
  }

  @Nls
  public String getDisplayName() {
    return "Google App Engine";
  }

  public String getHelpTopic() {
    return "reference.settings.google_app_engine";
  }

  public JComponent createComponent() {
    return mainPanel;
  }

  public boolean isModified() {
    // A mismatch counts as a change whatever the fields hold, for example a box just checked on a
    // module that has no facet yet.
    if (enableCheckBox.isSelected() != AppEngineFacet.isPresent(module)) return true;
    if (enableCheckBox.isSelected()) {
      // Reached only when the box is checked and isPresent reported a facet, so the fields are
      // compared with that facet's configuration.
      return settingsPanel.isModified((AppEngineFacetConfiguration) AppEngineFacet.getInstance(module).getConfiguration());
    }
    return false;
  }

  public void apply() throws ConfigurationException {
    // Stays null only in the removal branch; the code after the branches reads it only when the
    // box is checked.
    AppEngineFacetConfiguration config = null;
    if (enableCheckBox.isSelected() && !AppEngineFacet.isPresent(module)) {
      config = AppEngineFacetType.getDefaultConfiguration(module.getProject());
      // Panel values are written over the defaults before the facet is created, so the new facet
      // starts with the user's edits.
      settingsPanel.apply(config);
      AppEngineFacetType.createAppEngineFacet(module, config);
    }
    else if (!enableCheckBox.isSelected() && AppEngineFacet.isPresent(module)) {
      // Removal goes through a modifiable model, which takes effect only when committed inside a
      // write action.
      final ModifiableFacetModel model = FacetManager.getInstance(module).createModifiableModel();
      model.removeFacet(AppEngineFacet.getInstance(module));
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        public void run() {
          model.commit();
        }
      });
    }
    else {
      config = (AppEngineFacetConfiguration) AppEngineFacet.getInstance(module).getConfiguration();
      settingsPanel.apply(config);
    }
    if (enableCheckBox.isSelected()) {
      // Holds because a checked box leads to either the creation branch or the last branch, and
      // both assign config.
      assert config != null;
      final String sdkFolder = config.getSdkFolder();
      // An empty SDK folder skips library setup, but the facet is still created or updated above.
      if (!StringUtil.isEmpty(sdkFolder)) {
        new WriteAction() {
          @Override
          protected void run(Result result) throws Throwable {
            AppEngineUtil.initAppEngineModuleLibrary(module, null, sdkFolder);
          }
        }.execute();
      }
    }
    else {
      // Runs whenever the box is unchecked, including when no facet existed beforehand.
      new WriteAction() {
        @Override
        protected void run(Result result) throws Throwable {
          AppEngineUtil.detachAppEngineModuleLibrary(module);
        }
      }.execute();
    }
  }

  public void reset() {
    if (module == null) {
      enableCheckBox.setSelected(false);
      enableCheckBox.setEnabled(false);
      return;
    }
    enableCheckBox.setEnabled(true);
    final AppEngineFacet facet = AppEngineFacet.getInstance(module);
    if (facet != null) {
      enableCheckBox.setSelected(true);
      settingsPanel.setEnabled(true);
      settingsPanel.reset((AppEngineFacetConfiguration) facet.getConfiguration());
    }
    else {
      enableCheckBox.setSelected(false);
      settingsPanel.setEnabled(false);
    }
  }

  public void disposeUIResources() {
  }

  // Builds the form layout: the enable check box above the settings container.
  private void initComponents() {
    mainPanel = new JPanel();
    mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    enableCheckBox = new JCheckBox();
    enableCheckBox.setText("Enable Google App Engine support");
    enableCheckBox.setSelected(false);
    mainPanel.add(enableCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                      GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                      GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    settingsContainer = new JPanel();
    settingsContainer.setLayout(new BorderLayout(0, 0));
    // The trailing 2 is the indent, so the settings sit indented under the check box, and the fill
    // and grow policies let them take the remaining space.
    mainPanel.add(settingsContainer, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                         GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                         GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                         null, null, null, 2));
  }

  /**
   * Returns the same root panel that createComponent hands to the settings dialog.
   */
  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }
}
