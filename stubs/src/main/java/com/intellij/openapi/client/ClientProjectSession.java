// Stand-in for the IDE host: a user's session in a project.
package com.intellij.openapi.client;

import com.intellij.openapi.project.Project;

public interface ClientProjectSession extends ClientSession {
  Project getProject();

  ClientAppSession getAppSession();
}
