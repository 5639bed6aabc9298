package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.EventDispatcher;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeViewOptions;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.WebServerTreeBuilder;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import java.awt.BorderLayout;
import java.util.EventListener;

/**
 * A path field above a tree of a server's folders and files. The form is laid out first and given its server
 * later (initialize); the field follows the tree's selection, and disposing the form releases the connection.
 */
public class ServerBrowserForm implements Disposable {
  private final JPanel myContentPane;
  private final JTextField myPathField;
  private final ServerTree myTree;
  private final EventDispatcher<SelectionListener> myEventDispatcher = EventDispatcher.create(SelectionListener.class);
  @Nullable private WebServerTreeBuilder myTreeBuilder;

  public ServerBrowserForm() {
    myContentPane = new JPanel(new BorderLayout(0, 5));
    myPathField = new JTextField();
    myContentPane.add(myPathField, BorderLayout.NORTH);
    myTree = new ServerTree();
    myTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    final JBScrollPane scrollPane = new JBScrollPane();
    scrollPane.setViewportView(myTree);
    myContentPane.add(scrollPane, BorderLayout.CENTER);
    myTree.getSelectionModel().addTreeSelectionListener(e -> {
      final WebServerConfig.RemotePath selectedPath = getSelectedPath();
      myPathField.setText(selectedPath != null ? selectedPath.path : null);
      myEventDispatcher.getMulticaster().selectionChanged();
    });
  }

  /** A form showing the server's tree at once (the project and modality aside: the connection goes with the form). */
  public ServerBrowserForm(Deployable server, boolean foldersOnly, FileTransferConfig.Origin origin,
                           @Nullable WebServerConfig.RemotePath initialPath, @Nullable Project project, boolean modal) {
    this();
    initialize((WebServerConfig)server, foldersOnly, origin, initialPath);
  }

  public JPanel getContentPane() {
    return myContentPane;
  }

  /** Shows the server's tree (again: a tree shown before is let go), with the initial path selected. */
  public void initialize(WebServerConfig server, boolean foldersOnly, FileTransferConfig.Origin origin,
                         @Nullable WebServerConfig.RemotePath initialPath) {
    dispose();
    final ServerTreeNode rootNode = new ServerTreeNode(myContentPane, server, null, foldersOnly, origin, ServerTreeViewOptions.DEFAULT);
    myTreeBuilder = WebServerTreeBuilder.createInstance(rootNode, myTree);
    myTree.setServer(server);
    if (initialPath != null) {
      myPathField.setText(initialPath.path);
      myTreeBuilder.selectPath(initialPath);
    }
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    return myTree;
  }

  @Nullable
  private WebServerConfig.RemotePath getSelectedPath() {
    final TreePath path = myTree.getSelectionPath();
    final Object node = path != null ? path.getLastPathComponent() : null;
    final Object element = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)node).getUserObject() : null;
    return element instanceof ServerTreeNode ? ((ServerTreeNode)element).getPath() : null;
  }

  /** The path in the field: one the user typed wins over the tree's selection. */
  @Nullable
  public WebServerConfig.RemotePath getSelection() {
    return new WebServerConfig.RemotePath(myPathField.getText());
  }

  public void addSelectionListener(SelectionListener listener) {
    myEventDispatcher.addListener(listener);
  }

  public void dispose() {
    if (myTreeBuilder != null && !myTreeBuilder.isDisposed()) {
      myTreeBuilder.getRoot().releaseConnection();
      Disposer.dispose(myTreeBuilder);
    }
    myTreeBuilder = null;
  }

  public interface SelectionListener extends EventListener {
    void selectionChanged();
  }
}
