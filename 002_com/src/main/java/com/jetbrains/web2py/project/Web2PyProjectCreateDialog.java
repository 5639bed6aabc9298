/*
 * A Swing form for a new Web2Py project that collects a project name, an application name and,
 * optionally, a local Web2Py source folder. The constructor builds the layout through
 * $$$setupUI$$$ and links the checkbox to the folder field and the download notice. Callers attach
 * a FacetValidatorsManager through registerValidators, which re-runs validation on every relevant
 * edit. getValidationResult reports the first problem found, and saveSettings copies the entered
 * values into Web2PyNewProjectSettings.
 */
package com.jetbrains.web2py.project;

import com.intellij.facet.ui.FacetValidatorsManager;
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

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;

public class Web2PyProjectCreateDialog extends JPanel {
    private JTextField myProjectName;
    private TextFieldWithBrowseButton myWeb2PySourceFolder;
    private JTextField myAppName;
    private JPanel myMainPanel;
    private JLabel myWeb2PyFolderLabel;
    /**
     * When selected, the user supplies their own Web2Py folder; when cleared, myNotification tells
     * them Web2Py will be downloaded instead.
     */
    private JBCheckBox myUseDownloaded;
    private JLabel myNotification;

    public Web2PyProjectCreateDialog() {
        super(new BorderLayout());
        // Must run before the add below: it assigns myMainPanel and every other component field,
        // which are null until then.
        $$$setupUI$$$();

        add(myMainPanel, BorderLayout.CENTER);

        myWeb2PyFolderLabel.setLabelFor(myWeb2PySourceFolder);
        myWeb2PySourceFolder.setTextFieldPreferredWidth(50);


        // Restricts the browse dialog to choosing exactly one folder.
        final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
        descriptor.setIsTreeRootVisible(true);
        descriptor.setShowFileSystemRoots(true);

        myWeb2PySourceFolder.addBrowseFolderListener("Select Web2Py source folder", "Select Web2Py source folder",
                null, descriptor);

        myUseDownloaded.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The folder is editable only while a local copy is chosen, and the notice is
                // shown only in the opposite case, so the two never appear active together.
                myWeb2PySourceFolder.setEnabled(myUseDownloaded.isSelected());
                myNotification.setVisible(!myUseDownloaded.isSelected());
            }
        });
    }

    /**
     * Each listener only triggers validate, so the actual checks live in getValidationResult;
     * typing in the app name or folder path, using the browse button, or toggling the checkbox all
     * re-validate.
     */
    public void registerValidators(final FacetValidatorsManager validatorsManager) {
        myAppName.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent e) {
                validatorsManager.validate();
            }
        });

        myWeb2PySourceFolder.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent e) {
                validatorsManager.validate();
            }
        });

        myWeb2PySourceFolder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                validatorsManager.validate();
            }
        });

        myUseDownloaded.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                validatorsManager.validate();
            }
        });
    }


    /**
     * Checks run in order and the first failure is returned. Folder checks apply only when a local
     * folder is chosen; otherwise only the app name is checked.
     */
    public ValidationResult getValidationResult(@NotNull String baseDirPath) {
        if (myUseDownloaded.isSelected()) {
            String web2PyFolder = myWeb2PySourceFolder.getText();
            if (StringUtil.isEmptyOrSpaces(web2PyFolder)) {
                return new ValidationResult("Web2Py source folder is empty");
            }

            VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(web2PyFolder);
            // A folder counts as Web2Py source only if it exists in the local file system and has
            // a direct child named gluon.
            if (virtualFile == null || virtualFile.findChild("gluon") == null) {
                return new ValidationResult("Select valid Web2Py source folder");
            }

            File file = new File(web2PyFolder);
            File baseDir = new File(baseDirPath);

            // Strict ancestor check: with folder /w2p and baseDirPath /w2p/proj, the project would
            // sit inside the folder being copied, so it is rejected.
            if (FileUtil.isAncestor(file, baseDir, true)) {
                return new ValidationResult("Can't copy directory to itself");
            }
        }

        return validateNames(myAppName.getText());
    }


    /**
     * An empty name passes; otherwise the name must be a Java identifier, so my_app passes while
     * my-app fails.
     */
    public static ValidationResult validateNames(final String appName) {
        if (appName.length() > 0 && !StringUtil.isJavaIdentifier(appName)) {
            return new ValidationResult("App name should only contain letters, numbers and underscores");
        }

        return ValidationResult.OK;
    }


    public String getProjectName() {
        return myProjectName.getText();
    }

    public void setProjectName(String name) {
        myProjectName.setText(name);
    }

    /**
     * The folder is stored only for a local copy; otherwise the settings' folder is left
     * untouched.
     */
    public void saveSettings(Web2PyNewProjectSettings settings) {
        settings.setProjectName(myProjectName.getText());
        if (myUseDownloaded.isSelected()) {
            settings.setWeb2PyFolder(myWeb2PySourceFolder.getText());
        }
        settings.setApplicationName(myAppName.getText());
    }

    /**
     * The app name takes focus because the project name field is disabled.
     */
    public JComponent getPreferredFocusComponent() {
        return myAppName;
    }

    // Builds the form layout (GUI designer generated).
    private void $$$setupUI$$$() {
        JPanel panel = new JPanel();
        myMainPanel = panel;
        // Six rows by three columns; the rows hold, from top to bottom, the project name,
        // application name, checkbox, folder, notification and a vertical spacer.
        panel.setLayout(new GridLayoutManager(6, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));

        JLabel projectNameLabel = new JLabel();
        projectNameLabel.setText("Project name:");
        panel.add(projectNameLabel, new GridConstraints(0, 0, 1, 2, 8, 0, 0, 0, null, null, null));

        panel.add(new Spacer(), new GridConstraints(5, 1, 1, 1, 0, 2, 1, 6, null, null, null));

        JTextField projectNameField = new JTextField();
        myProjectName = projectNameField;
        // Read-only in this form; its text comes only from setProjectName.
        projectNameField.setEnabled(false);
        panel.add(projectNameField, new GridConstraints(0, 2, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        JLabel folderLabel = new JLabel();
        myWeb2PyFolderLabel = folderLabel;
        folderLabel.setText("Web2Py source folder:");
        panel.add(folderLabel, new GridConstraints(3, 1, 1, 1, 8, 0, 0, 0, null, null, null));

        TextFieldWithBrowseButton folderField = new TextFieldWithBrowseButton();
        myWeb2PySourceFolder = folderField;
        // Starts disabled to match the initially unselected checkbox; the constructor's listener
        // toggles it afterwards.
        folderField.setEnabled(false);
        panel.add(folderField, new GridConstraints(3, 2, 1, 1, 0, 1, 6, 0, null, new Dimension(450, -1), null));

        JLabel appNameLabel = new JLabel();
        appNameLabel.setText("Application name:");
        panel.add(appNameLabel, new GridConstraints(1, 0, 1, 2, 8, 0, 0, 0, null, null, null));

        JTextField appNameField = new JTextField();
        myAppName = appNameField;
        panel.add(appNameField, new GridConstraints(1, 2, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        JBCheckBox useDownloadedBox = new JBCheckBox();
        myUseDownloaded = useDownloadedBox;
        useDownloadedBox.setText("Use local Web2Py");
        panel.add(useDownloadedBox, new GridConstraints(2, 0, 1, 2, 8, 0, 0, 0, null, null, null));

        JLabel notificationLabel = new JLabel();
        myNotification = notificationLabel;
        notificationLabel.setForeground(new Color(-6710887));
        notificationLabel.setText("Web2Py will be downloaded from http://web2py.com/");
        panel.add(notificationLabel, new GridConstraints(4, 0, 1, 3, 8, 0, 0, 0, null, null, null));

        projectNameLabel.setLabelFor(projectNameField);
        appNameLabel.setLabelFor(appNameField);
    }

    /**
     * Returns the same form panel that the constructor places in the center of this component.
     */
    public JComponent $$$getRootComponent$$$() {
        return myMainPanel;
    }

}
