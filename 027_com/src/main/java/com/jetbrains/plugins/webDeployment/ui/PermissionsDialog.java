/*
 * Wraps a permissions editor in a dialog whose OK button follows the editor's validity. The base
 * constructor's init() call makes DialogWrapper build the center panel, which asks the subclass
 * for its editor, stores it in myForm and attaches a change listener. Only after super() returns
 * can a subclass constructor cast myForm and load initial values. On every editor change the
 * subclass's getErrorMessage decides whether a message is shown and OK disabled. Single edits one
 * permission value, and Tabs edits separate file and folder values.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsContexts;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

public abstract class PermissionsDialog extends DialogWrapper {
  private static final Logger LOG = Logger.getInstance(PermissionsDialog.class);

  /**
   * Set while init() runs inside the constructor, not at declaration; each subclass casts it to
   * the concrete editor type its own createEditor returns.
   */
  protected PermissionsEditor myForm;

  protected PermissionsDialog(final Component parent, @NlsContexts.DialogTitle final String title) {
    super(parent, false);
    setTitle(title);
    // Runs after setTitle: init() calls createCenterPanel, which fills myForm and attaches the
    // validation listener.
    init();
  }

  /**
   * Called once from createCenterPanel during the base constructor, before any subclass
   * constructor body has run, so it must not rely on subclass state.
   */
  protected abstract PermissionsEditor createEditor();

  @Nullable
  @NlsContexts.Label
  protected abstract String getErrorMessage();

  @Override
  protected JComponent createCenterPanel() {
    myForm = createEditor();
    myForm.addListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Null means valid, so the message area is cleared and OK re-enabled; any text is shown
        // and OK stays disabled until a later change makes the values valid.
        final String errorMessage = getErrorMessage();
        if (errorMessage != null) {
          myForm.showMessage(errorMessage);
          setOKActionEnabled(false);
        }
        else {
          myForm.showMessage(null);
          setOKActionEnabled(true);
        }
      }
    });
    return myForm.getContentPane();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }

  @Override
  protected String getDimensionServiceKey() {
    // Key under which DialogWrapper remembers this dialog's size and position between openings.
    return "webDeployment.PermissionsDialog";
  }

  public static class Single extends PermissionsDialog {
    public Single(final Component parent, @NlsContexts.DialogTitle final String title, final int initialPermissions) {
      super(parent, title);
      setSize(265, 235);
      ((PermissionsEditorForm)myForm).setPermissions(initialPermissions);
    }

    @Override
    protected PermissionsEditor createEditor() {
      return new PermissionsEditorForm();
    }

    @Override
    @Nullable
    protected @NlsContexts.Label String getErrorMessage() {
      // Validity comes from the form as a whole, so one generic message covers every invalid
      // state.
      return ((PermissionsEditorForm)myForm).isValid() ? null : WDBundle.message("invalid.permissions");
    }

    public int getPermissions() {
      // LOG.assertTrue only reports a failed check through the logger and the value is still
      // returned, so read it after OK, which is disabled while the form is invalid.
      LOG.assertTrue(((PermissionsEditorForm)myForm).isValid());
      return ((PermissionsEditorForm)myForm).getPermissions();
    }
  }

  public static class Tabs extends PermissionsDialog {
    public Tabs(final Component parent, @NlsContexts.DialogTitle final String title, final int initialFilesPermissions, final int initialFoldersPermissions) {
      super(parent, title);
      // Taller than Single to fit the tabbed editor; the separate dimension key below keeps the
      // two remembered sizes apart.
      setSize(265, 455);
      ((PermissionsEditorTabForm)myForm).setFilesPermissions(initialFilesPermissions);
      ((PermissionsEditorTabForm)myForm).setFoldersPermissions(initialFoldersPermissions);
      ((PermissionsEditorTabForm)myForm).removeMnemonics();
    }

    @Override
    protected PermissionsEditor createEditor() {
      return new PermissionsEditorTabForm();
    }

    @Override
    @Nullable
    protected @NlsContexts.Label String getErrorMessage() {
      // -2 marks permissions that could not be parsed
      if (((PermissionsEditorTabForm)myForm).getFilesPermissions() == -2) {
        // Files are checked first, so when both values are bad only the file message shows; once
        // that is fixed, the next change reports the folder error.
        return WDBundle.message("invalid.file.permissions");
      }
      else if (((PermissionsEditorTabForm)myForm).getFoldersPermissions() == -2) {
        return WDBundle.message("invalid.folder.permissions");
      }
      return null;
    }

    public int getFilesPermissions() {
      LOG.assertTrue(((PermissionsEditorTabForm)myForm).isValid());
      return ((PermissionsEditorTabForm)myForm).getFilesPermissions();
    }

    public int getFoldersPermissions() {
      LOG.assertTrue(((PermissionsEditorTabForm)myForm).isValid());
      return ((PermissionsEditorTabForm)myForm).getFoldersPermissions();
    }

    @Override
    protected String getDimensionServiceKey() {
      return "webDeployment.PermissionsDialog.Tabs";
    }
  }
}
