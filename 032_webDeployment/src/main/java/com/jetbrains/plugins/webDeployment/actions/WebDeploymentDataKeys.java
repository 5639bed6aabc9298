/*
 * Typed DataKey constants through which deployment UI components expose remote items, mapped local
 * files, the server configuration, the server tree, its nodes and the connection in a data
 * context. UploadFilesAction reads SERVER_TREE to detect the remote browser and REMOTE_ITEMS with
 * SERVER_CONFIG for remote selections.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import org.apache.commons.vfs.FileObject;

public interface WebDeploymentDataKeys {
  public static final DataKey<FileObject[]> REMOTE_ITEMS = DataKey.create("webDeployment.deployed.items"); //NON-NLS
  public static final DataKey<VirtualFile[]> MAPPED_LOCAL_ITEMS = DataKey.create("webDeployment.local.items"); //NON-NLS
  /**
   * Expected alongside REMOTE_ITEMS; UploadFilesAction asserts it is present when remote items are
   * selected.
   */
  public static final DataKey<WebServerConfig> SERVER_CONFIG = DataKey.create("webDeployment.server.config"); //NON-NLS
  public static final DataKey<ServerTree> SERVER_TREE = DataKey.create("webDeployment.server.tree"); //NON-NLS
  public static final DataKey<ServerTreeNode[]> SERVER_NODES = DataKey.create("webDeployment.server.tree.nodes"); //NON-NLS
  public static final DataKey<RemoteConnection> REMOTE_CONNECTION = DataKey.create("webDeployment.server.tree.connection"); //NON-NLS
}
