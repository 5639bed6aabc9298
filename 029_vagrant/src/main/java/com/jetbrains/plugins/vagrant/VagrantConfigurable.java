/*
 * Builds the Vagrant project settings page: a field for the executable path, a field for the
 * instance folder, a red error label and a table of installed boxes backed by its own
 * VagrantBoxManager. Every edit of the path field pushes the text into the manager, drops its
 * cache and reruns the box listing at once. When that listing fails, the page shows the error
 * label and disables the box table. reset fills the fields from VagrantSettings, falling back to
 * VagrantManager detection when a saved value is empty; isModified compares the field text with
 * those settings and apply writes it back. $$$setupUI$$$ must build the form before
 * createComponent wires listeners into it.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.PanelWithButtons;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VagrantConfigurable implements SearchableConfigurable, Configurable.NoScroll {

  /**
   * Serves both as the help topic and, through getId, as the configurable's id.
   */
  @NonNls public static final String HELP_TOPIC = "reference.settingsdialog.project.vagrant";

  private final Project myProject;

  private JPanel myMainPanel;
  private TextFieldWithBrowseButton myVagrantPathField;
  private TextFieldWithBrowseButton myInstanceFolderField;
  private JPanel myVagrantBoxesPanel;
  private JPanel myErrorPanel;
  private JBLabel myErrorLabel;
  /**
   * The manager learns its path only through vagrantPathUpdated, which copies it from the path
   * field.
   */
  private final VagrantBoxManager myBoxManager;

  public VagrantConfigurable(@NotNull Project project) {
    this.myProject = project;
    // Creates the panels and fields that createComponent and the other methods dereference, so it
    // must run before any of them.
    $$$setupUI$$$();
    myBoxManager = new VagrantBoxManager(project);
  }

  @NotNull
  @Override
  public String getId() {
    return getHelpTopic();
  }

  @Override
  public Runnable enableSearch(String option) {
    return null;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return "Vagrant";
  }

  @Override
  public JComponent createComponent() {
    // Flags allow choosing single files only for the executable; the second descriptor below
    // allows single folders only for the instance folder.
    final FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, false, false, false);
    myVagrantPathField.addActionListener(new ComponentWithBrowseButton.BrowseFolderActionListener<JTextField>(
      "Select Vagrant executable", "", myVagrantPathField, null, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT));
    final FileChooserDescriptor folderDescriptor = new FileChooserDescriptor(false, true, false, false, false, false);
    myInstanceFolderField.addActionListener(new ComponentWithBrowseButton
      .BrowseFolderActionListener<JTextField>("Select Vagrant folder", "", myInstanceFolderField, null, folderDescriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT));
    // Replaces the designer's grid layout so the boxes panel fills its placeholder.
    myVagrantBoxesPanel.setLayout(new BorderLayout());
    myVagrantBoxesPanel.add(new VagrantBoxesPanel(myBoxManager));
    // Each keystroke reaches vagrantPathUpdated, which runs the vagrant listing synchronously on
    // the UI thread; setText from reset also fires this listener, possibly once for the removal
    // and once for the insertion.
    myVagrantPathField.getTextField().getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        vagrantPathUpdated();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        vagrantPathUpdated();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        vagrantPathUpdated();
      }
    });
    return myMainPanel;
  }

  private void vagrantPathUpdated() {
    // The new path must be set and the cache dropped before listing, or the previous cached result
    // would come back.
    myBoxManager.setVagrantPath(myVagrantPathField.getText());
    myBoxManager.dropCache();
    final List<VagrantBox> boxes = myBoxManager.listInstalledBoxes();
    // Null covers an empty path, a non-zero exit and an exception alike, so all of them show the
    // same message.
    if (boxes == null) {
      showError("Error: Can't run Vagrant executable");
    }
    else {
      clearError();
    }
    if (boxes != null) {
      // The third argument true applies the enabled state to every child component, including the
      // table and its toolbar.
      UIUtil.setEnabled(myVagrantBoxesPanel, true, true);
    }
    else {
      UIUtil.setEnabled(myVagrantBoxesPanel, false, true);
    }
  }

  private void showError(String s) {
    myErrorLabel.setVisible(true);
    myErrorLabel.setText(s);
  }
  private void clearError() {
    myErrorLabel.setVisible(false);
  }

  @Override
  public boolean isModified() {
    final VagrantSettings settings = VagrantSettings.getInstance(myProject);
    // Field text is compared as is; if a setting is null, equals returns false, so the page counts
    // as modified even with an empty field.
    return !getVagrantPath().equals(settings.getVagrantExecutable()) || !getInstanceFolder().equals(settings.getInstanceFolder());
  }

  private String getVagrantPath() {
    return myVagrantPathField.getText();
  }

  @Override
  public void apply() {
    // Saves the raw field text, so what is shown is exactly what isModified later compares
    // against.
    final VagrantSettings vagrantSettings = VagrantSettings.getInstance(myProject);
    vagrantSettings.setVagrantExecutable(getVagrantPath());
    vagrantSettings.setInstanceFolder(getInstanceFolder());
  }

  private String getInstanceFolder() {
    return myInstanceFolderField.getText();
  }

  private boolean isValidVagrantPath(@Nullable final String path) {
    if (StringUtil.isEmpty(path)) {
      return false;
    }
    assert path != null;
    return true;
  }

  @Override
  public void reset() {
    // Saved values go into the fields first, so an empty saved value clears any edited text before
    // detection runs.
    String vagrantPath = VagrantSettings.getInstance(myProject).getVagrantExecutable();
    setVagrantPath(vagrantPath);
    String instanceFolder = VagrantSettings.getInstance(myProject).getInstanceFolder();
    setInstanceFolder(instanceFolder);
    // Detection only fills the field and does not save; e.g. with a saved empty path and a
    // detected executable, the field differs from the settings, so isModified is true until apply.
    if (StringUtil.isEmpty(vagrantPath)) {
      vagrantPath = VagrantManager.getInstance(myProject).detectVagrantExecutable();
      if (vagrantPath != null) {
        setVagrantPath(vagrantPath);
      }
    }
    if (StringUtil.isEmpty(instanceFolder)) {
      instanceFolder = VagrantManager.getInstance(myProject).detectInstanceInCurrentProject();
      if (instanceFolder != null) {
        setInstanceFolder(instanceFolder);
      }
    }
  }

  @Override
  public void disposeUIResources() {

  }


  private void setVagrantPath(String valueToUse) {
    myVagrantPathField.setText(valueToUse);
  }

  @NotNull
  public String getHelpTopic() {
    return HELP_TOPIC;
  }

  public void setInstanceFolder(String instanceFolder) {
    myInstanceFolderField.setText(instanceFolder);
  }

  // Form layout generated by the UI designer
  private void $$$setupUI$$$() {
    final JPanel mainPanel = new JPanel();
    myMainPanel = mainPanel;
    // Three rows by two columns: the fields panel spans both columns of row 0, the error panel
    // sits in row 1, and the boxes panel in row 2 with a spacer beside it in column 1.
    mainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    mainPanel.add(new Spacer(), new GridConstraints(2, 1, 1, 1, 0, 2, 1, 6, null, null, null));
    final Container fieldsPanel = new JPanel();
    // Labels sit in column 0 and their fields in column 1, with the executable in row 0 and the
    // folder in row 1.
    fieldsPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // Dimension(400, -1) is the minimum size: a width of 400 with the height left unset.
    mainPanel.add(fieldsPanel, new GridConstraints(0, 0, 1, 2, 0, 3, 6, 3, new Dimension(400, -1), null, null));
    final JLabel executableLabel = new JBLabel();
    executableLabel.setText("Vagrant executable");
    fieldsPanel.add(executableLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    final JLabel folderLabel = new JBLabel();
    folderLabel.setText("Instance folder");
    fieldsPanel.add(folderLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    final TextFieldWithBrowseButton vagrantPathField = new TextFieldWithBrowseButton();
    myVagrantPathField = vagrantPathField;
    fieldsPanel.add(vagrantPathField, new GridConstraints(0, 1, 1, 1, 0, 1, 6, 0, null, null, null));
    final TextFieldWithBrowseButton instanceFolderField = new TextFieldWithBrowseButton();
    myInstanceFolderField = instanceFolderField;
    fieldsPanel.add(instanceFolderField, new GridConstraints(1, 1, 1, 1, 0, 1, 6, 0, null, null, null));
    final JPanel boxesPanel = new JPanel();
    myVagrantBoxesPanel = boxesPanel;
    // createComponent replaces this grid layout with a BorderLayout.
    boxesPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    mainPanel.add(boxesPanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    final JPanel errorPanel = new JPanel();
    myErrorPanel = errorPanel;
    errorPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    mainPanel.add(errorPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    // The label starts visible with empty text until showError or clearError runs.
    final JBLabel errorLabel = new JBLabel();
    myErrorLabel = errorLabel;
    errorLabel.setForeground(Color.red);
    errorPanel.add(errorLabel, new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, null, null, null));
    // The spacer in column 1 takes the spare width, keeping the error label at the left.
    errorPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
  }

  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  /**
   * Table of installed boxes with add and remove toolbar buttons. Its rows come from myModel,
   * which this class builds from the same manager as myBoxManager, and it refreshes when that
   * manager fires an event.
   */
  private class VagrantBoxesPanel extends PanelWithButtons {
    private JButton myRemoveButton;
    private JBTable myTable;
    private final VagrantBoxModel myModel;

    public VagrantBoxesPanel(@NotNull VagrantBoxModel model) {
      myModel = model;
      initPanel();
    }

    /**
     * No label and no side buttons here; the add and remove actions come from the toolbar built in
     * createMainComponent.
     */
    @Override
    protected String getLabelText() {
      return null;
    }

    @Override
    protected JButton[] createButtons() {
      return new JButton[0];
    }

    /**
     * The current list, possibly null, goes to the dialog; on OK the download runs as a progress
     * task, and the table refreshes through the listener once it succeeds.
     */
    private void addBox() {
      final AddVagrantBoxDialog dialog = new AddVagrantBoxDialog(myProject, myBoxManager.listInstalledBoxes());
      dialog.show();
      if (dialog.isOK()) {
        myBoxManager.addBox(dialog.getName(), dialog.getUrl());
      }
    }

    private void removeBox() {
      // getSelectedRow returns the lowest selected index, so with several rows selected only the
      // first is removed; the row matches the cached list because the table model reads that same
      // list.
      if (myModel.listInstalledBoxes() != null && myTable.getSelectedRow() >= 0) {
        final VagrantBox box = myModel.listInstalledBoxes().get(myTable.getSelectedRow());
        if (box != null) {
          // 0 is the Yes answer of showYesNoDialog.
          if (Messages.showYesNoDialog(myProject, "Do you really want to delete box '" + box.getName() + "'?", "Delete Box", Messages.getQuestionIcon()) == 0) {
            myBoxManager.removeBox(box);
          }
        }
      }
    }

    @Override
    protected JComponent createMainComponent() {
      final String[] names = {"Vagrant Boxes"};
      // Every model call goes through listInstalledBoxes; the cache keeps repaints from rerunning
      // the process, but the first read after dropCache runs it again.
      TableModel dataModel = new AbstractTableModel() {
        @Override
        public int getColumnCount() {
          return names.length;
        }

        @Override
        public int getRowCount() {
          final List<VagrantBox> boxes = myModel.listInstalledBoxes();
          if (boxes != null) {
            return boxes.size();
          }
          // A failed or empty listing shows no rows, so the table's empty text appears.
          return 0;
        }

        @Override
        public Object getValueAt(int row, int col) {
          // Swing asks only for rows below getRowCount, which is zero when the list is null, so
          // the list is non-null here.
          final VagrantBox box = myModel.listInstalledBoxes().get(row);
          if (col == 0) {
            return box.getName();
          }
          throw new IllegalStateException();
        }

        @Override
        public String getColumnName(int column) {
          return names[column];
        }

        @Override
        public Class getColumnClass(int c) {
          if (c == 0) {
            return String.class;
          }
          if (c == 1) {
            return Boolean.class;
          }
          return null;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
          return false;
        }
      };

      myTable = new JBTable(dataModel);
      myTable.setEnableAntialiasing(true);
      myTable.getEmptyText().setText("There are no installed boxes");
      // The viewport is tall enough for six rows.
      myTable.setPreferredScrollableViewportSize(new Dimension(300, myTable.getRowHeight() * 6));
      myTable.getColumn(names[0]).setPreferredWidth(350);
      myTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

      // After a successful add the manager calls this, and updateUI makes the table re-read the
      // model, which then loads a fresh list.
      myBoxManager.addListener(new VagrantBoxModel.VagrantBoxListener() {
        @Override
        public void fireEvent() {
          myTable.updateUI();
        }
      });
      // Reordering actions are disabled; add and remove delegate to the panel's addBox and
      // removeBox.
      return ToolbarDecorator.createDecorator(myTable)
        .disableUpAction().disableDownAction()
        .setAddAction(new AnActionButtonRunnable() {
          @Override
          public void run(AnActionButton anActionButton) {
            addBox();
          }
        }).setRemoveAction(new AnActionButtonRunnable() {
          @Override
          public void run(AnActionButton anActionButton) {
            removeBox();
          }
        })
        .createPanel();
    }
  }
}
