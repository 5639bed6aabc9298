/*
 * Dialog that asks for a template path and one of the module's template folders. The constructor
 * builds the form, loads the folders from the context element's module, or an empty list if it has
 * none, wires the check box and registers the name field and check box with addUpdater.
 * show(preferred) fills the combo box with the folder paths in system-dependent form, selects the
 * preferred one and opens the dialog. doValidate checks the name with the template file factory,
 * checks that the combo index is in range, and checks that the named template does not already
 * exist in the selected folder. When the check box is cleared, getTemplateName returns null and
 * the name checks are skipped.
 */
package com.jetbrains.django.ui;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.django.model.TemplateManager;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.ui.IdeaDialog;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nullable;

public class CreateTemplateDialog extends IdeaDialog {
  private JComboBox templateRootComboBox;
  private JTextField templateNameField;
  private DjangoTemplateFileFactory templateFileFactory;
  private PsiElement contextElement;
  /**
   * Indices match the combo box items, because show adds one item per folder in list order;
   * getSelectedTemplateRoot relies on this.
   */
  private List<VirtualFile> templateFolders;
  private final Project project;
  /**
   * Defaults to false, so toggling the check box leaves the name field's enabled state alone until
   * setTemplateNameEditable(true) is called.
   */
  private boolean templateNameEditable;
  private JPanel centerPanel;
  private JCheckBox createTemplateCheckBox;

  public static DjangoTemplateFileFactory createTemplateFileFactory() {
    return DjangoTemplateFileFactory.acceptsRelativePath();
  }

  public CreateTemplateDialog(Project project, PsiElement contextElement) {
    super(project);
    // Must run first, because the lines below use the check box and text field that it creates.
    initComponents();
    templateFileFactory = createTemplateFileFactory();

    this.project = project;
    // contextElement must be set before loadTemplateFolders, which resolves the module from it.
    this.contextElement = contextElement;

    setTitle("Create Template");
    loadTemplateFolders();
    
    createTemplateCheckBox.setSelected(true);
    createTemplateCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        updateTemplateNameEnabled(createTemplateCheckBox.isSelected());
      }
    });    
    
    addUpdater(templateNameField);
    addUpdater(createTemplateCheckBox);
    
    init();

    validate();
  }

  public void setTemplateNameEditable(boolean templateNameEditable) {
    this.templateNameEditable = templateNameEditable;
    // This sets editability; the check box handler changes the enabled state, and only while this
    // flag is true.
    templateNameField.setEditable(templateNameEditable);
  }

  private void loadTemplateFolders() {
    Module module = ModuleUtil.findModuleForPsiElement(contextElement);
    if (module != null) {
      templateFolders = TemplateManager.getInstance(module).getTemplatesFolderList();
    } else {
      // With no module the list is empty, so the combo box stays empty and validation reports an
      // invalid root selection.
      templateFolders = Lists.newArrayList();
    }
  }

  public void setShowCreateTemplateCheckBox(boolean show) {
    createTemplateCheckBox.setVisible(show);
  }

  protected JComponent createCenterPanel() {
    return centerPanel;
  }

  public List<VirtualFile> getTemplateFolderList() {
    return templateFolders;
  }

  private void updateTemplateNameEnabled(boolean enabled) {
    if (templateNameEditable) {
      templateNameField.setEnabled(enabled);
    }
  }

  public void setTemplateName(String path) {
    // Separators are converted to the platform form, e.g. "blog/base.html" becomes
    // "blog\base.html" on Windows.
    templateNameField.setText(FileUtil.toSystemDependentName(path));
  }

  @Nullable
  public String getTemplateName() {
    if (createTemplateCheckBox.isSelected()) {
      return templateNameField.getText();
    } else {
      return null;
    }
  }

  public boolean isCreateTemplate() {
    return createTemplateCheckBox.isSelected();
  }

  public String getFolder() {
    return getSelectedTemplateRoot().getPath();    
  }

  public VirtualFile getSelectedTemplateRoot() {
    // With nothing selected the index is -1 and get throws, so call this only once validation has
    // accepted the selection.
    return templateFolders.get(templateRootComboBox.getSelectedIndex());
  }

  public void show(@Nullable VirtualFile preferredTemplateRoot) {
    List<String> items = Lists.newArrayList();
    for (VirtualFile folder : templateFolders) {
      items.add(FileUtil.toSystemDependentName(folder.getPath()));
    }
    for (String path : items) {
      templateRootComboBox.addItem(path);
    }
    if (preferredTemplateRoot != null) {
      // The preferred root is converted the same way as the items, so it can match one; a path
      // that is not in the list leaves the selection as it was.
      templateRootComboBox.setSelectedItem(FileUtil.toSystemDependentName(preferredTemplateRoot.getPath()));
    }
    show();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return templateNameField;
  }

  @Override
  protected ValidationInfo doValidate() {
    if (createTemplateCheckBox.isSelected()) {
      // The name is checked only while the check box is selected.
      if (!templateFileFactory.isValid(templateNameField.getText())) {
        return new ValidationInfo("Template name is not valid", templateNameField);
      }
    }

    // This range check guards getSelectedTemplateRoot, which the existence check below reaches
    // through getTemplatesFolder.
    if (templateRootComboBox.getSelectedIndex() < 0 || templateRootComboBox.getSelectedIndex() >= templateFolders.size()) {
      return new ValidationInfo("Template root selection is invalid");
    }

    String template = getTemplateName();
    // When the check box is cleared the template is null, so templateExists returns false and this
    // check passes.
    if (templateExists(getTemplatesFolder(), template)) {
      return new ValidationInfo("Template " + template + " already exists", templateNameField);
    }

    return super.doValidate();
  }

  private boolean templateExists(PsiDirectory templatesFolder, String template) {
    if (templatesFolder == null || template == null) {
      return false;
    }
    return templateFileFactory.exists(templatesFolder, template);
  }

  public DjangoTemplateFileFactory getTemplateFileFactory() {
    return templateFileFactory;
  }

  public PsiDirectory getTemplatesFolder() {
    VirtualFile templateRoot = getSelectedTemplateRoot();
    // getFolder returns the selected root's own path, so the relative path is taken of the root
    // against itself.
    String relativePath = VirtualFileUtil.getRelativePath(templateRoot, FileUtil.toSystemIndependentName(getFolder()));
    return DjangoPsiUtil.findOrCreateFolder(PsiManager.getInstance(project).findDirectory(templateRoot), relativePath);
  }

  /**
   * Builds the dialog's form layout.
   *
   * @noinspection ALL
   */
  private void initComponents() {
    centerPanel = new JPanel();
    // Four rows by two columns: the check box spans row 0, the path label and field fill row 1,
    // the root label and combo box fill row 2, and a vertical spacer in row 3 takes up extra
    // height.
    centerPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    createTemplateCheckBox = new JCheckBox();
    this.setButtonTextWithMnemonic(createTemplateCheckBox, ResourceBundle.getBundle("com/jetbrains/django/ui/Django").getString("django-create-template"));
    centerPanel.add(createTemplateCheckBox, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    centerPanel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel label1 = new JLabel();
    this.setLabelTextWithMnemonic(label1, ResourceBundle.getBundle("com/jetbrains/django/ui/Django").getString("template.path"));
    centerPanel.add(label1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    templateNameField = new JTextField();
    // The name field prefers a width of 150 pixels and grows horizontally with the dialog.
    centerPanel.add(templateNameField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    final JLabel label2 = new JLabel();
    this.setLabelTextWithMnemonic(label2, ResourceBundle.getBundle("com/jetbrains/django/ui/Django").getString("templates.root"));
    centerPanel.add(label2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    templateRootComboBox = new JComboBox();
    centerPanel.add(templateRootComboBox, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() { return centerPanel; }

  /**
   * '&' marks the next character as the mnemonic and is removed, and "&&" gives a literal '&'.
   * Only the first marker counts; later markers are removed but ignored. E.g. "Template &path"
   * shows "Template path" with mnemonic 'p' at index 9.
   */
  private void setLabelTextWithMnemonic(JLabel label, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;

    for(int i=0; i<text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        // A trailing '&' ends the loop without adding anything.
        if (i == text.length()) break;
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

  /**
   * Same parsing rules as setLabelTextWithMnemonic; the result goes to the button's text and its
   * mnemonic.
   */
  private void setButtonTextWithMnemonic(AbstractButton button, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    
    for(int i=0; i<text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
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
