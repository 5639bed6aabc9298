// Stand-in for the IDE host: an extension that says which tool windows a client session gets, and in which mode.
package com.intellij.ui.viewModel.extraction;

import com.intellij.openapi.client.ClientProjectSession;

public interface ToolWindowViewModelExtractor {
  ToolWindowExtractorMode getMode();

  boolean isApplicable(String toolWindowId, ClientProjectSession session);
}
