/*
 * Swing form for the Pyramid new-project settings: a Scaffold combo box offering three scaffold
 * names and, below it, an embedded TemplateLanguagePanel preset to Chameleon. The constructor
 * builds the layout first, then fills the combo box and inserts the templates panel into the
 * placeholder. saveSettings later copies both choices into a PyramidNewProjectSettings.
 */
package com.jetbrains.pyramid.project;

import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.python.templateLanguages.TemplateLanguagePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PyramidProjectCreatePanel extends JPanel {
  private JPanel myMainPanel;
  private JLabel myScaffold;
  private JComboBox myScaffoldChooser;
  private JPanel myTemplatePlaceholder;
  private final TemplateLanguagePanel myTemplatesPanel;

  public PyramidProjectCreatePanel(@NonNls @NotNull final String baseDir) {
    super(true);
    // Must run first, because it creates myMainPanel, myScaffold, myScaffoldChooser and
    // myTemplatePlaceholder, which every following line dereferences.
    $$$setupUI$$$();
    myScaffold.setLabelFor(myScaffoldChooser);
    // Replaces the empty model set during layout setup; DefaultComboBoxModel selects the first
    // entry, starter, initially.
    DefaultComboBoxModel scaffoldModel = new DefaultComboBoxModel(new String[]{"starter", "alchemy", "zodb"});
    myScaffoldChooser.setModel(scaffoldModel);
    myTemplatesPanel = new TemplateLanguagePanel();
    myTemplatesPanel.setTemplateLanguage("Chameleon");
    // baseDir is lowercased and joined with the platform separator, so "Shop" gives
    // "shop/templates" on Unix.
    myTemplatesPanel.setTemplatesFolder(baseDir.toLowerCase() + File.separator + "templates");
    myTemplatePlaceholder.add(myTemplatesPanel);
    // Gives the Scaffold label the templates panel's label size so the labels of both parts share
    // one width.
    myScaffold.setPreferredSize(myTemplatesPanel.getLabelSize());
  }

  /**
   * The visible content is myMainPanel, built during setup; this JPanel itself is never given
   * children.
   */
  protected JComponent createCenterPanel() {
    return myMainPanel;
  }

  public void saveSettings(PyramidNewProjectSettings settings) {
    myTemplatesPanel.saveSettings(settings);
    // Stores the selected scaffold name as text, for example "alchemy".
    settings.setScaffold(myScaffoldChooser.getSelectedItem().toString());
  }

  public void registerValidators(FacetValidatorsManager validatorsManager) {
    myTemplatesPanel.registerValidators(validatorsManager);
  }

  public TemplateLanguagePanel getTemplatesPanel() {
    return myTemplatesPanel;
  }

  // Builds the form layout: scaffold label and chooser, the template placeholder and a bottom spacer
  private void $$$setupUI$$$() {
    JPanel panel = new JPanel();
    myMainPanel = panel;
    // Grid of three rows and two columns with no insets; the row 1 placeholder spans both columns.
    panel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    JLabel scaffoldLabel = new JLabel();
    myScaffold = scaffoldLabel;
    scaffoldLabel.setText("Scaffold:");
    panel.add(scaffoldLabel, new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, null, null, null));
    // Vertical fill with a can-grow and want-grow vertical policy, so this spacer takes the extra
    // height and keeps the rows above at the top.
    panel.add(new Spacer(), new GridConstraints(2, 1, 1, 1, 0, 2, 1, 6, null, null, null));
    JComboBox scaffoldChooser = new ComboBox();
    myScaffoldChooser = scaffoldChooser;
    scaffoldChooser.setModel(new DefaultComboBoxModel());
    // Horizontal fill with a can-grow policy and a preferred width of 50 lets the chooser stretch
    // across column 1.
    panel.add(scaffoldChooser, new GridConstraints(0, 1, 1, 1, 0, 1, 2, 0, null, new Dimension(50, -1), null));
    JPanel placeholder = new JPanel();
    myTemplatePlaceholder = placeholder;
    placeholder.setLayout(new BorderLayout(0, 0));
    // Fills both directions, so the embedded templates panel gets all space the row offers.
    panel.add(placeholder, new GridConstraints(1, 0, 1, 2, 0, 3, 3, 3, null, null, null));
    scaffoldLabel.setLabelFor(scaffoldChooser);
  }

  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }
}
