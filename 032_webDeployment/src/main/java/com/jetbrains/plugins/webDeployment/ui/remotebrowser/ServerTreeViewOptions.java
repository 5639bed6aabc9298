/*
 * Display and filter switches that ServerTreeNode reads from its tree context: which attribute
 * columns and highlights to show and which names to hide. DEFAULT turns every column and highlight
 * off and hides nothing.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import org.apache.commons.vfs.FileName;

public interface ServerTreeViewOptions {
  boolean isShowSize();
  boolean isShowTimestamp();
  boolean isShowPermissions();
  boolean isShowPermissionsAsNumber();

  boolean isHighlightSymlinks();
  boolean isHighlightMappings();
  boolean isHidden(final FileName name);

  ServerTreeViewOptions DEFAULT = new ServerTreeViewOptions() {
    @Override
    public boolean isShowSize() {
      return false;
    }

    @Override
    public boolean isShowTimestamp() {
      return false;
    }

    @Override
    public boolean isShowPermissions() {
      return false;
    }

    @Override
    public boolean isShowPermissionsAsNumber() {
      return false;
    }

    @Override
    public boolean isHighlightSymlinks() {
      return false;
    }

    @Override
    public boolean isHighlightMappings() {
      return false;
    }

    @Override
    public boolean isHidden(FileName name) {
      return false;
    }
  };
}
