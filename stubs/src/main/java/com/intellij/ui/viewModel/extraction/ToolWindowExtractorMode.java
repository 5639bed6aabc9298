// Stand-in for the IDE host: how a tool window is shown to remote clients.
package com.intellij.ui.viewModel.extraction;

public enum ToolWindowExtractorMode {
  /** The window is taken from the host's frame and shown on the client as it is drawn on the host. */
  PROJECTOR_STEALING
}
