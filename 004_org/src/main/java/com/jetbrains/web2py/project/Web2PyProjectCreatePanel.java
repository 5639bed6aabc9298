/*
 * Builds a Swing form for new web2py project settings: an application name field, a check box for
 * using a local web2py source copy, and a folder chooser that is enabled only while that box is
 * ticked. The constructor lays out the form with $$$setupUI$$$ and then wires the browse dialog
 * and the box toggle. Callers register a callback with registerValidators, then query
 * getValidationResult and getWarnings, and copy the input into a settings object with
 * saveSettings. The folder is checked and saved only while the box is ticked.
 */
package com.jetbrains.web2py.project;

import com.intellij.DynamicBundle;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.python.PythonProBundle;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;

public class Web2PyProjectCreatePanel extends JPanel{
  private TextFieldWithBrowseButton myWeb2PySourceFolder;
  private JTextField myAppName;
  private JPanel myMainPanel;
  /**
   * Ticking this box enables the folder field and makes getValidationResult and saveSettings use
   * the folder.
   */
  private JBCheckBox myUseDownloaded;

  public Web2PyProjectCreatePanel() {
    super(new BorderLayout());
    // Must run first, because it assigns myMainPanel and every input field; the add call and the
    // listener wiring below would hit null without it.
    $$$setupUI$$$();
    add(myMainPanel, BorderLayout.CENTER);

    // Single-folder chooser with file system roots shown, so a folder anywhere on disk can be
    // picked.
    FileChooserDescriptor helperRootsDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
    helperRootsDescriptor.withTreeRootVisible(true);
    helperRootsDescriptor.setShowFileSystemRoots(true);
    myWeb2PySourceFolder.addBrowseFolderListener(PythonProBundle.message("python.web2py.select.source.folder.title"),
                                                 PythonProBundle.message("python.web2py.select.source.folder.description"),
                                                 null, helperRootsDescriptor);
    myUseDownloaded.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The folder field follows the box; $$$setupUI$$$ starts it disabled to match the unticked
        // default.
        myWeb2PySourceFolder.setEnabled(myUseDownloaded.isSelected());
      }
    });
  }

  /**
   * The runnable reruns on every edit of the name or folder text, on a browse button click and on
   * each box toggle. Calling this twice adds every listener twice, so the runnable then runs twice
   * per change.
   */
  public void registerValidators(@NotNull final Runnable runnable) {
    myAppName.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        runnable.run();
      }
    });
    myWeb2PySourceFolder.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        runnable.run();
      }
    });
    myWeb2PySourceFolder.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        runnable.run();
      }
    });
    myUseDownloaded.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        runnable.run();
      }
    });
  }

  /**
   * Returns the first failure in this order: empty folder, missing folder or missing "gluon"
   * child, target inside the source. The name check runs only when the box is off or every folder
   * check passes.
   */
  public ValidationResult getValidationResult(@NotNull final String baseDirPath) {
    if (myUseDownloaded.isSelected()) {
      final String web2PyFolder = myWeb2PySourceFolder.getText();
      if (StringUtil.isEmptyOrSpaces(web2PyFolder)) {
        return new ValidationResult(PythonProBundle.message("python.web2py.empty.source.folder.validation.error.message"));
      }
      else {
        final VirtualFile folder = LocalFileSystem.getInstance().findFileByPath(web2PyFolder);
        // A folder counts as a web2py source only if the local file system resolves the path and
        // the folder has a child named "gluon".
        if (folder == null || folder.findChild("gluon") == null) {
          return new ValidationResult(PythonProBundle.message("python.web2py.select.source.folder.validation.error.message"));
        }
        else {
          final File source = new File(web2PyFolder);
          File target = new File(baseDirPath);
          // Strict ancestry: with source /opt/w2p, base /opt/w2p/proj fails, while base /opt/w2p
          // itself passes.
          if (FileUtil.isAncestor(source, target, true)) {
            return new ValidationResult(PythonProBundle.message("python.web2py.copy.to.itself.validation.error.message"));
          }
        }
      }
    }
    return validateNames(myAppName.getText());
  }

  public static ValidationResult validateNames(final String name) {
    // An empty name passes. A non-empty name must be a Java identifier, so "my_app" is OK but
    // "my-app" and "1app" fail.
    if (name.length() > 0 && !StringUtil.isJavaIdentifier(name)) {
      return new ValidationResult(PythonProBundle.message("python.web2py.app.name.validation.error.message"));
    }
    return ValidationResult.OK;
  }

  public void saveSettings(final Web2PyNewProjectSettings settings) {
    // When the box is off, the settings' folder is left unchanged.
    if (myUseDownloaded.isSelected()) {
      settings.setWeb2PyFolder(myWeb2PySourceFolder.getText());
    }
    settings.setApplicationName(myAppName.getText());
  }

  public ValidationResult getWarnings() {
    // Reported as a warning result rather than a blocking check.
    if (!myUseDownloaded.isSelected()) {
      return new ValidationResult(PythonProBundle.message("python.web2py.download.source.validation.error.message"));
    }
    return ValidationResult.OK;
  }

  // Builds the form layout: app name field, "use local" check box and source folder chooser.
  private void $$$setupUI$$$() {
    JPanel panel = new JPanel();
    myMainPanel = panel;
    // 3x3 grid. Row 0 holds the name label and the name field, row 1 holds the check box and the
    // folder chooser, and row 2 holds a spacer that takes the spare vertical space. The label and
    // the box span columns 0–1, and the inputs sit in column 2.
    panel.setLayout(new GridLayoutManager(3, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel.add(new Spacer(), new GridConstraints(2, 1, 1, 1, 0, 2, 1, 6, null, null, null));
    JLabel appNameLabel = new JLabel();
    $$$loadLabelText$$$(appNameLabel,
                        DynamicBundle.getBundle("messages/PythonProBundle", Web2PyProjectCreatePanel.class)
                          .getString("python.web2py.app.name"));
    panel.add(appNameLabel, new GridConstraints(0, 0, 1, 2, 8, 0, 0, 0, null, null, null));
    JTextField appNameField = new JTextField();
    myAppName = appNameField;
    panel.add(appNameField, new GridConstraints(0, 2, 1, 1, 8, 1, 6, 0, null, null, null));
    JBCheckBox useDownloadedBox = new JBCheckBox();
    myUseDownloaded = useDownloadedBox;
    $$$loadButtonText$$$(useDownloadedBox,
                         DynamicBundle.getBundle("messages/PythonProBundle", Web2PyProjectCreatePanel.class)
                           .getString("python.web2py.use.local"));
    panel.add(useDownloadedBox, new GridConstraints(1, 0, 1, 2, 8, 0, 0, 0, null, null, null));
    TextFieldWithBrowseButton sourceFolderField = new TextFieldWithBrowseButton();
    myWeb2PySourceFolder = sourceFolderField;
    // Disabled at start because the box starts unticked.
    sourceFolderField.setEnabled(false);
    panel.add(sourceFolderField, new GridConstraints(1, 2, 1, 1, 0, 1, 6, 0, null, null, null));
    // Links the label to the field, so the label's mnemonic moves focus to the name field.
    appNameLabel.setLabelFor(appNameField);
  }

  /**
   * Returns the inner grid panel, not this BorderLayout wrapper.
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  // Strips '&' markers from the text and uses the first marked character as the mnemonic.
  private void $$$loadLabelText$$$(JLabel label, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    // Each '&' is dropped and the next character is kept. For example, "&App &name" gives "App
    // name" with mnemonic 'A' at index 0, because only the first marker counts. "&&" gives a
    // literal '&' and sets no mnemonic. A trailing '&' is simply dropped.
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

  // Strips '&' markers from the text and uses the first marked character as the mnemonic.
  private void $$$loadButtonText$$$(AbstractButton button, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    // Same parsing as $$$loadLabelText$$$, but the result goes to the button's mnemonic and
    // displayed index.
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
    button.setText(result.toString());
    if (haveMnemonic) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
