package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.HoverHyperlinkLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ArrayUtil;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChooseWebPathStep extends BaseStep {
  public static final Object ID = ChooseWebPathStep.class;
  private JTextField myUrlField;
  private JPanel myContentPane;
  private HoverHyperlinkLabel myCompleteUrlLabel;
  private JLabel myWebPathLabel;
  private JPanel myExtensionPanel;

  public ChooseWebPathStep(CreateProjectModel model) {
    super(WDBundle.message("create.web.project.choose.web.path.step.title"), model);
    myUrlField.getDocument().addDocumentListener(new DocumentAdapter() {
      protected void textChanged(DocumentEvent e) {
        updateCompleteUrl();
        fireStateChanged();
      }
    });
    myCompleteUrlLabel.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        BrowserUtil.launchBrowser(myCompleteUrlLabel.getOriginalText());
      }
    });
  }

  private void updateCompleteUrl() {
    myCompleteUrlLabel.setText(DeploymentPathUtils.join(myModel.getServer().getUrl(), myUrlField.getText()));
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  @Override
  public Object getNextStepId() {
    if (myModel.scenario == CreateProjectModel.Scenario.LocalServer) return null;
    return SpecifyLocalPathStep.ID;
  }

  @Override
  public Object getPreviousStepId() {
    if (myModel.scenario == CreateProjectModel.Scenario.LocalServer) return FileChooserStep.ID_LOCAL_SERVER;
    return ChooseRemotePathStep.ID;
  }

  @Override
  public boolean isComplete() {
    if (myModel.scenario == CreateProjectModel.Scenario.NoServer) return true;
    return true;
  }

  public void doInit() {
    final String path;
    if (myModel.scenario == CreateProjectModel.Scenario.LocalServer) {
      path = myModel.localPath;
      myWebPathLabel.setText(WDBundle.message("web.path.label.text.local", path));
    }
    else {
      path = myModel.getServer().getPresentablePath(myModel.getServerPath());
      myWebPathLabel.setText(WDBundle.message("web.path.label.text.remote", path));
    }
    String webPath = myModel.webPath;
    if (StringUtil.isEmpty(webPath)) {
      webPath = guessWebPath(path, myModel.getServer().getUrl());
    }
    myUrlField.setText(webPath);
    myUrlField.selectAll();
    updateCompleteUrl();
  }

  // Takes the part of the path below "htdocs", skipping leading segments that repeat the tail of the server URL.
  @Nullable
  private static String guessWebPath(final String path, final String serverUrl) {
    String[] pathTokens = FileUtil.toSystemIndependentName(path).split("/");
    if (pathTokens.length == 1) return null;
    int index = ArrayUtil.indexOf(pathTokens, "htdocs");
    if (index == -1) return null;

    String[] serverUrlTokens = StringUtil.trimStart(serverUrl, "http://").split("/");
    int j = 1;
    while (index + j < pathTokens.length
           && j < serverUrlTokens.length
           && pathTokens[index + j].equals(serverUrlTokens[serverUrlTokens.length - j])) {
      j++;
    }
    StringBuilder result = new StringBuilder();
    for (int i = index + j; i < pathTokens.length; i++) {
      if (i > index + 1) {
        result.append('/');
      }
      result.append(pathTokens[i]);
    }
    return result.toString();
  }

  public void commit(AbstractWizardStepEx.CommitType commitType) throws CommitStepException {
    if (commitType == AbstractWizardStepEx.CommitType.Prev) return;
    myModel.webPath = myUrlField.getText();
  }

  public JComponent getPreferredFocusedComponent() {
    return myUrlField;
  }

  public JComponent getInnerComponent() {
    return myContentPane;
  }

  private void createUIComponents() {
    myCompleteUrlLabel = new HoverHyperlinkLabel(null);
  }

  public JPanel getExtensionPanel() {
    return myExtensionPanel;
  }

  @Override
  public String getHelpId() {
    return myModel.scenario == CreateProjectModel.Scenario.LocalServer
           ? "reference.dialogs.new.project.from.existing.files.specify.web.path.local"
           : "reference.dialogs.new.project.from.existing.files.specify.web.path.remote";
  }

  @Nls
  @NotNull
  public String getSummaryText() {
    return WDBundle.message("create.web.project.choose.web.path.step.summary");
  }

  {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
$$$setupUI$$$();
}

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myContentPane = new JPanel();
    myContentPane.setLayout(new GridLayoutManager(6, 2, new Insets(0, 0, 0, 0), 0, -1));
    myWebPathLabel = new JLabel();
    myWebPathLabel.setText("Web path for project root:");
    myWebPathLabel.setDisplayedMnemonic('W');
    myWebPathLabel.setDisplayedMnemonicIndex(0);
    myContentPane.add(myWebPathLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                          GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                          null));
    myUrlField = new JTextField();
    myUrlField.setText("");
    myContentPane.add(myUrlField, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                      GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                      GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    final Spacer spacer1 = new Spacer();
    myContentPane.add(spacer1, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                   GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                                                   null, null));
    final Spacer spacer2 = new Spacer();
    myContentPane.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                   GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK, null,
                                                   null, null));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
    myContentPane.add(panel1, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                                                  null, null));
    final JLabel label1 = new JLabel();
    label1.setText("Project URL:");
    panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer3 = new Spacer();
    panel1.add(spacer3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                            GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, 1, null, null, null));
    myCompleteUrlLabel.setText("http://");
    panel1.add(myCompleteUrlLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                       GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                       null, null, null));
    myExtensionPanel = new JPanel();
    myExtensionPanel.setLayout(new BorderLayout(0, 0));
    myContentPane.add(myExtensionPanel, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                            GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                            null, null, null));
    final Spacer spacer4 = new Spacer();
    myContentPane.add(spacer4, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null,
                                                   new Dimension(-1, 10), null));
    myWebPathLabel.setLabelFor(myUrlField);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}
