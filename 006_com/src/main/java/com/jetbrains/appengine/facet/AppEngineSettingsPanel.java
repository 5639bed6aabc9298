/*
 * Swing form for editing the App Engine facet's SDK folder. The constructor builds the layout
 * first, then attaches a folder chooser to the text field and registers a validator whose message
 * appears in the error area under it. reset, apply and isModified keep the field in step with an
 * AppEngineFacetConfiguration; apply also records a valid folder as the wizard's default SDK
 * folder.
 */
package com.jetbrains.appengine.facet;

import com.intellij.facet.impl.ui.FacetErrorPanel;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.appengine.util.AppEngineUtil;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class AppEngineSettingsPanel extends JPanel {
  private TextFieldWithBrowseButton mySdkFolder;
  private JPanel myPanel;
  private JPanel myErrorPanel;

  public AppEngineSettingsPanel() {
    // Must run first: it creates mySdkFolder, myPanel and myErrorPanel, which every later step
    // uses.
    $$$setupUI$$$();
    setLayout(new BorderLayout());
    add(myPanel);
    init(mySdkFolder, "select-sdk-folder-title", "select-sdk-folder-desc");
    initErrorValidation();
  }

  /**
   * The validator is registered against the SDK text field, and validate() runs once at the end so
   * the panel shows the state of the initial text.
   */
  private FacetErrorPanel initErrorValidation() {
    final FacetErrorPanel facetErrorPanel = new FacetErrorPanel();
    myErrorPanel.add(facetErrorPanel.getComponent(), BorderLayout.CENTER);
    final FacetValidatorsManager validatorsManager = facetErrorPanel.getValidatorsManager();
    validatorsManager.registerValidator(new FacetEditorValidator() {
      @NotNull
      @Override
      public ValidationResult check() {
        ValidationResult result = validateSdkFolder(mySdkFolder.getText());
        return result;
      }
    }, mySdkFolder.getTextField());
    validatorsManager.validate();
    return facetErrorPanel;
  }
  
  /**
   * The folder check runs first. A blank path skips it and goes straight to the version lookup, so
   * the blank case depends on what getAppEngineSdkVersion returns for it.
   */
  private static ValidationResult validateSdkFolder(String path) {
    if (!StringUtil.isEmptyOrSpaces(path) && !AppEngineUtil.isAppEngineSdkFolder(path)) {
      return new ValidationResult("Please specify valid SDK directory (directory should contain dev_appserver.py and 'google' package)");
    }
    String version = AppEngineUtil.getAppEngineSdkVersion(path);
    if (version == null) {
      return new ValidationResult("Failed to determine SDK version");
    }
    return ValidationResult.OK;
  }

  public String getSdkFolder() {
    return mySdkFolder.getText();
  }

  /**
   * Null becomes the empty string, so the field is never given null.
   */
  public void setSdkFolder(String folder) {
    mySdkFolder.setText(folder != null ? folder : "");
  }

  /**
   * Title and description are bundle keys resolved through AppEngineBundle. The chooser accepts
   * one folder, and the chosen path replaces the whole field text.
   */
  private static void init(final TextFieldWithBrowseButton trainFolder, String titleId, String descriptionId) {
    trainFolder.setTextFieldPreferredWidth(50);
    String title = AppEngineBundle.message(titleId);
    String description = AppEngineBundle.message(descriptionId);
    FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
    trainFolder.addBrowseFolderListener(title, description, null, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public void reset(AppEngineFacetConfiguration configuration) {
    setSdkFolder(configuration.getSdkFolder());
    validateSdkFolder(mySdkFolder.getText());
  }

  @SuppressWarnings({"UnusedDeclaration"})
  public void apply(AppEngineFacetConfiguration configuration) {
    String sdkFolder = getSdkFolder();
    configuration.setSdkFolder(sdkFolder);
    // The typed text is stored even when it is not an SDK folder. Only a folder that passes
    // isAppEngineSdkFolder becomes the default for new wizards.
    if (AppEngineUtil.isAppEngineSdkFolder(sdkFolder)) {
      AppEngineWizardSettingsHolder.setDefaultAppEngineSdkFolder(sdkFolder);
    }
  }

  public boolean isModified(AppEngineFacetConfiguration configuration) {
    // Comparing.equal is null-safe, so a null stored folder compared with the field text still
    // gives a result.
    return !Comparing.equal(getSdkFolder(), configuration.getSdkFolder());
  }

  // Builds the form layout: SDK directory label and chooser on top, error panel below.
  private void $$$setupUI$$$() {
    JPanel panel = new JPanel();
    myPanel = panel;
    // Grid of three rows and two columns: row 0 holds the label and the chooser, row 1 the error
    // panel spanning both columns, and row 2 a spacer that takes the leftover height.
    panel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    JLabel label = new JLabel();
    label.setText("SDK directory:");
    panel.add(label, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    panel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    TextFieldWithBrowseButton button = new TextFieldWithBrowseButton();
    mySdkFolder = button;
    panel.add(button, new GridConstraints(0, 1, 1, 1, 0, 1, 6, 0, null, null, null));
    JPanel errorPanel = new JPanel();
    myErrorPanel = errorPanel;
    errorPanel.setLayout(new BorderLayout(0, 0));
    panel.add(errorPanel, new GridConstraints(1, 0, 1, 2, 0, 3, 3, 3, null, null, null));
    new ButtonGroup();
  }

  /**
   * Returns the grid panel built above, not this outer BorderLayout panel.
   */
  public JComponent $$$getRootComponent$$$() {
    return myPanel;
  }
}
