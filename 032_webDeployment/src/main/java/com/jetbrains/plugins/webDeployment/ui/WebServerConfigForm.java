/*
 * Edits a server's connection settings in a grid of labeled fields. reset copies the item into the
 * fields. Every combo or text edit runs changed, which builds a fresh copy of the item from the
 * fields, shows its validation message and passes the copy to the listeners. The item itself is
 * not written here; callers take getCurrentState. A resetting flag stops fills made by code from
 * firing changes.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ide.ui.ListCellRendererWrapper;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.HoverHyperlinkLabel;
import com.intellij.util.EventDispatcher;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import java.awt.GridLayout;
import java.util.EventListener;

/**
 * The connection tab of a server's settings: access type, host, port, user and password, root folder or mounted
 * folder, and the server's web URL. It edits a copy of its item (getCurrentState) and tells its listeners of every
 * change; the message label shows what is wrong with the current state.
 */
public class WebServerConfigForm {
  /**
   * Receives the copy built from the fields, not the item that was passed in.
   */
  public interface Listener extends EventListener {
    void changed(WebServerConfig effective);
  }

  private final EventDispatcher<Listener> myDispatcher = EventDispatcher.create(Listener.class);
  /**
   * Zero rows and two columns, so each label and field pair fills one row in the order added.
   */
  private final JPanel myContentPane = new JPanel(new GridLayout(0, 2, 5, 5));
  private final JComboBox myAccessTypeCombo = new JComboBox();
  private final JTextField myHostField = new JTextField();
  private final JTextField myPortField = new JTextField();
  private final JTextField myUserNameField = new JTextField();
  private final JPasswordField myPasswordField = new JPasswordField();
  private final JTextField myRootFolderField = new JTextField();
  private final JTextField myMountedFolderField = new JTextField();
  private final JTextField myUrlField = new JTextField();
  private final JLabel myMessageLabel = new JLabel();
  /**
   * Added beside the message label but given no text or action here; subclasses reach it through
   * getFixLink.
   */
  private final HoverHyperlinkLabel myFixLink = new HoverHyperlinkLabel(null);
  private WebServerConfig myItem;
  /**
   * True while the fields are set by code, so the document and combo listeners call changed
   * without effect.
   */
  private boolean myResetting;

  public WebServerConfigForm(WebServerConfig item, @Nullable Project project) {
    myAccessTypeCombo.setModel(new DefaultComboBoxModel(AccessType.values()));
    myAccessTypeCombo.setRenderer(new AccessTypeComboRenderer(myAccessTypeCombo.getRenderer()));
    addRow("Type:", myAccessTypeCombo);
    addRow("Host:", myHostField);
    addRow("Port:", myPortField);
    addRow("User name:", myUserNameField);
    addRow("Password:", myPasswordField);
    addRow("Root path:", myRootFolderField);
    addRow("Folder:", myMountedFolderField);
    addRow("Web server root URL:", myUrlField);
    myContentPane.add(myMessageLabel);
    myContentPane.add(myFixLink);
    myAccessTypeCombo.addActionListener(e -> changed());
    final DocumentAdapter documentListener = new DocumentAdapter() {
      protected void textChanged(DocumentEvent e) {
        changed();
      }
    };
    // One listener serves all seven text fields, the password field among them.
    for (JTextField field : new JTextField[]{myHostField, myPortField, myUserNameField, myPasswordField, myRootFolderField,
      myMountedFolderField, myUrlField}) {
      field.getDocument().addDocumentListener(documentListener);
    }
    // Fills the fields without a change event, as no listener can be registered yet.
    reset(item);
  }

  private void addRow(String label, JComponent field) {
    myContentPane.add(new JLabel(label));
    myContentPane.add(field);
  }

  protected JLabel getMessageLabel() {
    return myMessageLabel;
  }

  protected HoverHyperlinkLabel getFixLink() {
    return myFixLink;
  }

  /** Offers only these access types; the item's type stays if it is one of them. */
  public void updateAccessTypes(AccessType... accessTypes) {
    final Object selected = myAccessTypeCombo.getSelectedItem();
    // Setting the model and selection can fire the combo's action listener; the flag holds that
    // back so only the one changed() below reports.
    myResetting = true;
    try {
      myAccessTypeCombo.setModel(new DefaultComboBoxModel(accessTypes));
      // If the old type is not among the new ones, the combo keeps the new model's first entry.
      myAccessTypeCombo.setSelectedItem(selected);
    }
    finally {
      myResetting = false;
    }
    changed();
  }

  public void setItem(WebServerConfig item) {
    reset(item);
    // reset fires nothing, so setItem reports the new state once itself.
    changed();
  }

  private void reset(WebServerConfig item) {
    myItem = item;
    final FileTransferConfig config = item.getFileTransferConfig();
    myResetting = true;
    try {
      myAccessTypeCombo.setSelectedItem(config.getAccessType());
      myHostField.setText(config.getHost());
      myPortField.setText(String.valueOf(config.getPort()));
      myUserNameField.setText(config.getUserName());
      myPasswordField.setText(config.getPassword());
      myRootFolderField.setText(config.getRootFolder());
      myMountedFolderField.setText(config.getMountedFolder());
      myUrlField.setText(item.getUrl());
    }
    finally {
      // Cleared in finally so a throwing setter cannot leave the form ignoring later edits.
      myResetting = false;
    }
  }

  /** A copy of the item with what the form shows. */
  public WebServerConfig getCurrentState() {
    // Works on a clone, so the item given to reset or setItem stays as it was.
    final WebServerConfig result = myItem.clone();
    final FileTransferConfig config = result.getFileTransferConfig();
    // With no type selected, the clone keeps the item's type.
    if (myAccessTypeCombo.getSelectedItem() != null) {
      config.setAccessType((AccessType)myAccessTypeCombo.getSelectedItem());
    }
    config.setHost(myHostField.getText().trim());
    // Unparsable text keeps the clone's port: "22x" falls back to the current value, while " 2222
    // " is trimmed and becomes 2222.
    config.setPort(StringUtil.parseInt(myPortField.getText().trim(), config.getPort()));
    // Host and URL are trimmed; the user name and both folders are taken as typed.
    config.setUserName(myUserNameField.getText());
    config.setPassword(new String(myPasswordField.getPassword()), false);
    config.setRootFolder(myRootFolderField.getText());
    config.setMountedFolder(myMountedFolderField.getText());
    result.setUrl(myUrlField.getText().trim());
    return result;
  }

  /** What is wrong with the current state, or null. */
  @Nullable
  public String getCurrentWarning() {
    // Builds a fresh copy on each call and runs the same validateFast check that changed() shows.
    return myItem != null ? getCurrentState().validateFast() : null;
  }

  private void changed() {
    if (myResetting || myItem == null) return;
    final WebServerConfig effective = getCurrentState();
    final String warning = effective.validateFast();
    getMessageLabel().setText(warning);
    getMessageLabel().setVisible(warning != null);
    // Every listener gets the same copy for this change.
    myDispatcher.getMulticaster().changed(effective);
  }

  /** The listener hears of changes until the parent is disposed. */
  public void addListener(final Listener listener, Disposable parentDisposable) {
    // Removal is tied to parentDisposable, so the listener goes away with the page that added it.
    myDispatcher.addListener(listener);
    Disposer.register(parentDisposable, new Disposable() {
      public void dispose() {
        myDispatcher.removeListener(listener);
      }
    });
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }

  /** Shows an access type with its title and icon. */
  public static class AccessTypeComboRenderer extends ListCellRendererWrapper<AccessType> {
    public AccessTypeComboRenderer(ListCellRenderer renderer) {
      super(renderer);
    }

    @Override
    public void customize(JList list, AccessType value, int index, boolean selected, boolean hasFocus) {
      // A null value keeps whatever the wrapped renderer already set.
      if (value != null) {
        setText(value.getTitle());
        setIcon(value.getIcon());
      }
    }
  }
}
