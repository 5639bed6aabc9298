package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.Disposable;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers, per local file and server, what was last uploaded (the base revision), so that a later upload can tell
 * whether the server copy changed in between. A tracker is disposed when its owner no longer needs it.
 */
public interface DeploymentRevisionTracker extends Disposable {
  class Revision {
    public final long timestamp;
    public final byte[] content;

    public Revision(long timestamp, byte[] content) {
      this.timestamp = timestamp;
      this.content = content;
    }
  }

  /** Tracks nothing. */
  DeploymentRevisionTracker DEAF = new DeploymentRevisionTracker() {
    public Revision getBaseRevision(String localPath, WebServerConfig server) {
      return null;
    }

    public void putBaseRevision(String localPath, WebServerConfig server, Revision revision) {
    }

    public void dispose() {
    }
  };

  @Nullable
  Revision getBaseRevision(String localPath, WebServerConfig server);

  void putBaseRevision(String localPath, WebServerConfig server, Revision revision);
}
