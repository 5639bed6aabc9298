// Stand-in for the IDE host: a remote client's session in a project (its protocol model, the project's Solution, is its service).
package com.jetbrains.rdserver.core;

import com.intellij.codeWithMe.ClientId;
import com.intellij.openapi.client.ClientAppSession;
import com.intellij.openapi.client.ClientProjectSession;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.jetbrains.rd.ide.model.Solution;

public class RemoteProjectSessionImpl implements ClientProjectSession {
  private final ProjectImpl myProject;
  private final Solution mySolution;
  private final RemoteAppSessionImpl myAppSession;

  public RemoteProjectSessionImpl(ProjectImpl project, Solution solution, RemoteAppSessionImpl appSession) {
    myProject = project;
    mySolution = solution;
    myAppSession = appSession;
  }

  /** The host's per-session components; none are registered here. */
  public void registerComponents() {
  }

  @Override public Project getProject() { return myProject; }
  @Override public ClientAppSession getAppSession() { return myAppSession; }
  @Override public ClientId getClientId() { return myAppSession.getClientId(); }
  @Override public boolean isLocal() { return false; }
  @Override public boolean isController() { return myAppSession.isController(); }

  @Override
  public <T> T getService(Class<T> serviceClass) {
    return serviceClass.isInstance(mySolution) ? serviceClass.cast(mySolution) : myAppSession.getService(serviceClass);
  }
}
