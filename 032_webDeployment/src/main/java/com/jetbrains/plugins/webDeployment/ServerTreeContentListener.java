package com.jetbrains.plugins.webDeployment;

import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.EventListener;

/**
 * Told (on WebDeploymentTopics.SERVER_TREE) which remote subtrees of a server changed, and what to select afterwards.
 */
public interface ServerTreeContentListener extends EventListener {
  void refreshSubtree(WebServerConfig server, Collection<WebServerConfig.RemotePath> paths, boolean resync,
                      @Nullable WebServerConfig.RemotePath selectAfterRefresh, @Nullable Object requestor);
}
