// Stand-in for the IDE host: the split-mode backend's context of one client request being executed
package com.jetbrains.rdserver.requests;

import com.intellij.openapi.client.ClientAppSession;

public interface RequestExecutionContext {
  ClientAppSession getAppSession();
}
