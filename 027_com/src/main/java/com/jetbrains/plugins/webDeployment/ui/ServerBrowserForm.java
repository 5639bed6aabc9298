/*
 * Builds a panel for browsing a deployment server's remote tree, with a path text field on top and
 * a scrolling tree below. The tree is fed by a WebServerTreeBuilder from a root node that holds
 * the server connection. Selecting a node writes its path into the field and then fires
 * selectionChanged, while getSelection reads the field back, so typed paths count too. The form is
 * the Disposable parent of the action shortcuts and the message bus subscription, and it is passed
 * to the tree builder. dispose releases the root's connection before disposing the builder.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ssh.interaction.ConnectionOwner;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.EventDispatcher;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeViewOptions;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.WebServerTreeBuilder;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.EventListener;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.Nullable;

public class ServerBrowserForm implements Disposable {
  private final JPanel myContentPane;
  private final JTextField myPathField;
  private final ServerTree myTree;
  private final WebServerTreeBuilder myTreeBuider;
  /**
   * Dispatcher behind the selectionChanged notifications fired from the tree selection listener.
   */
  private final EventDispatcher<SelectionListener> myEventDispatcher;

  public ServerBrowserForm(final Deployable server,
                           final boolean foldersOnly,
                           final FileTransferConfig.Origin origin,
                           @Nullable final WebServerConfig.RemotePath initialPath,
                           @Nullable final Project project,
                           final boolean modal) {
    myTree = new ServerTree(project, null, null);
    PopupHandler.installPopupMenu(myTree, "RemoteHostViewPopupMenu", "RemoteHostDialogPopup");
    myContentPane = new JPanel();
    // Two rows and one column: row 0 holds the path field, and row 1 holds the scroll pane, which
    // grows to fill the remaining space.
    myContentPane.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
    final JBScrollPane jbScrollPane1 = new JBScrollPane();
    myContentPane.add(jbScrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                         GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                         GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                         null, null, null, 0, false));
    jbScrollPane1.setViewportView(myTree);
    myPathField = new JTextField();
    myContentPane.add(myPathField, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                       GridConstraints.SIZEPOLICY_WANT_GROW,
                                                       GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
    myEventDispatcher = EventDispatcher.create(SelectionListener.class);

    // A modal browser gets an owner built from the panel alone; otherwise the owner is also given
    // the project.
    final ConnectionOwner connectionOwner = modal
                                            ? ConnectionOwnerFactory.createConnectionOwner(myContentPane)
                                            : ConnectionOwnerFactory.createConnectionOwner(project, myContentPane);

    final ServerTreeNode rootNode =
      new ServerTreeNode(project, connectionOwner, server, null, foldersOnly, origin, ServerTreeViewOptions.DEFAULT);

    myTreeBuider = WebServerTreeBuilder.createInstance(rootNode, myTree, this);
    myTree.setServer(server);
    myTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
      // Runs on every selection change, including a cleared selection, where a null path leaves
      // the field empty; the field is updated before listeners are called, so they can read
      // getSelection.
      public void valueChanged(final TreeSelectionEvent e) {
        final WebServerConfig.RemotePath selectedPath = getSelectedPath();
        myPathField.setText(selectedPath != null ? selectedPath.path : null);
        myEventDispatcher.getMulticaster().selectionChanged();
      }
    });
    // At most one node can be selected, which matches getSelectedPath reading only the first
    // selected element.
    myTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Makes the existing shortcuts of the Delete, Cut and Paste actions work while the tree has
    // focus.
    registerActionShortcut("$Delete");
    registerActionShortcut("$Cut");
    registerActionShortcut("$Paste");

    if (initialPath != null) {
      // When no node can be created for the path, nothing is preselected, and the field stays
      // empty until the user picks a node or types a path.
      final ServerTreeNode nodeForSelection = rootNode.createForSelection(initialPath);
      if (nodeForSelection != null) {
        myTreeBuider.select(nodeForSelection);
      }
    }

    // The connection is bound to this form, so the server tree listener stops receiving events
    // once the form is disposed.
    ApplicationManager.getApplication().getMessageBus().connect(this).subscribe(WebDeploymentTopics.SERVER_TREE,
                                            new DefaultServerTreeContentListener(myTree, myTreeBuider, server));
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }

  private void registerActionShortcut(final String actionId) {
    final AnAction action = ActionManager.getInstance().getAction(actionId);
    // Reuses the action's own shortcut set and removes the binding when this form is disposed.
    action.registerCustomShortcutSet(action.getShortcutSet(), myTree, this);
  }

  public JPanel getContentPane() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    return myTree;
  }

  @Nullable
  private WebServerConfig.RemotePath getSelectedPath() {
    // An empty selection gives no path; an element that is not a ServerTreeNode also gives null.
    final Set<Object> elements = myTreeBuider.getSelectedElements();
    if (elements.isEmpty()) {
      return null;
    }
    final Object selectedElement = elements.iterator().next();
    return selectedElement instanceof ServerTreeNode ? ((ServerTreeNode)selectedElement).getPath() : null;
  }

  @Nullable
  public WebServerConfig.RemotePath getSelection() {
    // Built from the field text, not the tree, so a path the user edits by hand is returned as
    // typed.
    return new WebServerConfig.RemotePath(myPathField.getText());
  }

  @Override
  public void dispose() {
    // The disposed check makes a repeated dispose call do nothing; the root's connection is
    // released first, while the root is still reachable through the builder.
    if (myTreeBuider != null && !myTreeBuider.isDisposed()) {
      final ServerTreeNode node = myTreeBuider.getRoot();
      if (node != null) {
        node.releaseConnection();
      }
      Disposer.dispose(myTreeBuider);
    }
  }

  public interface SelectionListener extends EventListener {
    void selectionChanged();
  }
}
