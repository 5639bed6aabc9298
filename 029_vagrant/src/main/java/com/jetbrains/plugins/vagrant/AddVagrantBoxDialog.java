/*
 * A dialog for a new box's name and URL. The two fields sit with their labels in a two-by-two
 * grid. doValidate checks the trimmed values in a fixed order (name empty, name already installed,
 * URL empty) and shows the first failure at its field. Callers read the entered values through
 * getName and getUrl.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nullable;

/**
 * Asks for the name and URL of a box to add. A name that is already installed is not accepted.
 */
public class AddVagrantBoxDialog extends DialogWrapper {
  private final List<VagrantBox> myInstalledBoxes;
  private final JTextField myNameField = new JTextField();
  private final JTextField myUrlField = new JTextField();

  public AddVagrantBoxDialog(Project project, @Nullable List<VagrantBox> installedBoxes) {
    super(project);
    // Null skips the duplicate-name check.
    myInstalledBoxes = installedBoxes;
    setTitle("Add Vagrant Box");
    // init() calls createCenterPanel, which needs the text fields; their initializers have already
    // run by this point.
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridLayout(2, 2));
    panel.add(new JLabel("Name"));
    panel.add(myNameField);
    panel.add(new JLabel("URL"));
    panel.add(myUrlField);
    return panel;
  }

  @Nullable
  @Override
  protected ValidationInfo doValidate() {
    if (StringUtil.isEmpty(getName())) {
      return new ValidationInfo("Name is empty", myNameField);
    }
    if (myInstalledBoxes != null) {
      for (VagrantBox box : myInstalledBoxes) {
        // An exact, case-sensitive match: with "precise64" installed, "Precise64" still passes.
        if (box.getName().equals(getName())) {
          return new ValidationInfo("Box '" + getName() + "' is already installed", myNameField);
        }
      }
    }
    if (StringUtil.isEmpty(getUrl())) {
      return new ValidationInfo("URL is empty", myUrlField);
    }
    return null;
  }

  public String getName() {
    // Trimmed, so a name made only of spaces counts as empty.
    return myNameField.getText().trim();
  }

  public String getUrl() {
    return myUrlField.getText().trim();
  }
}
