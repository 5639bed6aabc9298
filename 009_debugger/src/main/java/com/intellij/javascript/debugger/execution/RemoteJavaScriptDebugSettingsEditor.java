/*
 * Edits a remote JavaScript debug run configuration through a URL field, a browser combo box and a
 * tree that maps local files to remote URLs. The constructor builds the Swing layout before it
 * creates the mapping tree, and createEditor later puts that tree into the panel made during
 * layout. resetEditorFrom loads the stored settings into the widgets, resolving each stored local
 * path to a file. applyEditorTo writes the widgets back into the settings and pushes the new
 * mappings into every running JavaScript debug process started from that same configuration.
 */
package com.intellij.javascript.debugger.execution;

import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.xdebugger.XDebuggerManager;

import gnu.trove.THashMap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class RemoteJavaScriptDebugSettingsEditor extends JavaScriptDebugSettingsEditorBase<RemoteJavaScriptDebugConfiguration> {
  private JPanel myMainPanel;
  private JTextField myUrlTextField;
  private JPanel myLocalFileMappingPanel;
  private JLabel myBrowserLabel;
  private JComboBox myBrowserCombobox;
  private final LocalFileMappingTree myMappingTree;

  public RemoteJavaScriptDebugSettingsEditor(Project project) {
    $$$setupUI$$$();
    // The tree is built after the layout but is only attached in createEditor, which needs
    // myLocalFileMappingPanel to be set by the setup call above.
    myMappingTree = new LocalFileMappingTree(project);
  }

  @Override
  protected void resetEditorFrom(RemoteJavaScriptDebugConfiguration runConfiguration) {
    super.resetEditorFrom(runConfiguration);
    myUrlTextField.setText(runConfiguration.getSettings().getFileUrl());

    // A stored mapping whose local path no longer resolves to a file is left out of the tree, so a
    // later apply drops it from the settings for good.
    Map<VirtualFile, String> map = new THashMap<VirtualFile, String>();
    LocalFileSystem lfs = LocalFileSystem.getInstance();
    for (RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean mappingBean : runConfiguration.getSettings().getMappings()) {
      VirtualFile file = lfs.findFileByPath(mappingBean.getLocalFilePath());
      if (file != null) {
        map.put(file, mappingBean.getRemoteUrl());
      }
    }
    myMappingTree.reset(map);
  }

  @Override
  protected void applyEditorTo(RemoteJavaScriptDebugConfiguration runConfiguration) throws ConfigurationException {
    super.applyEditorTo(runConfiguration);
    runConfiguration.getSettings().setFileUrl(myUrlTextField.getText());

    List<RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean> mappings = runConfiguration.getSettings().getMappings();
    // The settings list is cleared and refilled in place, so the same list object later reaches
    // the running debug processes.
    mappings.clear();

    for (Map.Entry<VirtualFile, String> entry : myMappingTree.getValues().entrySet()) {
      String remoteFileUrl = entry.getValue();
      // Entries with an empty remote URL are skipped, so clearing a URL in the tree removes that
      // mapping; the key is stored by its path, which is what resetEditorFrom resolves again with
      // findFileByPath.
      if (remoteFileUrl.length() > 0) {
        String localFilePath = entry.getKey().getPath();
        mappings.add(new RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean(localFilePath, remoteFileUrl));
      }
    }

    XDebuggerManager debuggerManager = XDebuggerManager.getInstance(myMappingTree.getProject());
    final Collection<? extends JSDebugProcess> debugProcesses = debuggerManager.getDebugProcesses(JSDebugProcess.class);
    for(JSDebugProcess process : debugProcesses) {
      // This is an identity check, so only sessions launched from this exact configuration object
      // receive the updated mappings.
      if (process.getSession().getRunProfile() == runConfiguration) {
        process.updateRemoteUrlMappings(mappings);
      }
    }
  }

  @Override
  protected JComboBox getBrowserCombobox() {
    return myBrowserCombobox;
  }

  @Override
  protected JLabel getBrowserLabel() {
    return myBrowserLabel;
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    // The tree goes into the BorderLayout centre of the mapping panel, inside a scroll pane, so it
    // fills the bottom grid row.
    setupBrowserCombobox();
    myLocalFileMappingPanel.add(ScrollPaneFactory.createScrollPane(myMappingTree), BorderLayout.CENTER);
    return myMainPanel;
  }

  @Override
  protected void disposeEditor() {
  }

  private void $$$setupUI$$$() {
    JPanel mainPanel = new JPanel();
    myMainPanel = mainPanel;
    // The grid has four rows and three columns: the URL label and field, then the browser label,
    // combo box and spacer, then the mappings label across all columns, then the mapping panel
    // across all columns with a preferred height of 300.
    mainPanel.setLayout(new GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));

    JPanel mappingPanel = new JPanel();
    myLocalFileMappingPanel = mappingPanel;
    mappingPanel.setLayout(new BorderLayout(0, 0));
    mainPanel.add(mappingPanel, new GridConstraints(3, 0, 1, 3, 0, 3, 3, 7, null, new Dimension(-1, 300), null));

    JLabel mappingLabel = new JLabel();
    $$$loadLabelText$$$(mappingLabel,
                        ResourceBundle.getBundle("messages/JSDebuggerBundle").getString("label.text.remote.urls.of.local.files"));
    mainPanel.add(mappingLabel, new GridConstraints(2, 0, 1, 3, 8, 0, 0, 0, null, null, null));

    JLabel urlLabel = new JLabel();
    $$$loadLabelText$$$(urlLabel,
                        ResourceBundle.getBundle("messages/JSDebuggerBundle").getString("javascript.debugger.settings.remote.file.url"));
    mainPanel.add(urlLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));

    JTextField urlTextField = new JTextField();
    myUrlTextField = urlTextField;
    // This default text only shows until resetEditorFrom overwrites it with the configuration's
    // stored URL.
    urlTextField.setText("http://localhost:8080/index.html");
    mainPanel.add(urlTextField, new GridConstraints(0, 1, 1, 2, 8, 1, 6, 0, null, new Dimension(150, -1), null));

    JLabel browserLabel = new JLabel();
    myBrowserLabel = browserLabel;
    $$$loadLabelText$$$(browserLabel, ResourceBundle.getBundle("messages/JSDebuggerBundle").getString("label.text.browser"));
    mainPanel.add(browserLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));

    JComboBox browserCombobox = new JComboBox();
    myBrowserCombobox = browserCombobox;
    mainPanel.add(browserCombobox, new GridConstraints(1, 1, 1, 1, 8, 1, 2, 0, null, null, null));
    // The spacer takes the third column of the browser row, beside the combo box, which spans only
    // one column.
    mainPanel.add(new Spacer(), new GridConstraints(1, 2, 1, 1, 0, 1, 6, 1, null, null, null));

    // Linking each label to its component lets the label's mnemonic move focus to the URL field or
    // the combo box.
    urlLabel.setLabelFor(urlTextField);
    browserLabel.setLabelFor(browserCombobox);
  }

  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  // '&' marks the mnemonic character, "&&" stands for a literal '&'
  private void $$$loadLabelText$$$(JLabel label, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    // For "Remote &URL" the label text becomes "Remote URL" with mnemonic 'U' at index 7; "A&&B"
    // becomes "A&B" with no mnemonic; a trailing '&' is dropped; only the first single '&' sets
    // the mnemonic.
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    label.setText(result.toString());
    if (haveMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
