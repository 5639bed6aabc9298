package com.jetbrains.python.remote.tools;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.tools.BaseToolManager;

/**
 * The remote external tools, by group (an application service).
 */
public class RemoteToolManager extends BaseToolManager<RemoteTool> {
  public static RemoteToolManager getInstance() {
    return ApplicationManager.getApplication().getService(RemoteToolManager.class);
  }
}
