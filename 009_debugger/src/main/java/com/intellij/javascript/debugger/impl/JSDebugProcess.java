package com.intellij.javascript.debugger.impl;

import com.intellij.javascript.debugger.execution.RemoteJavaScriptDebugConfiguration;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * A JavaScript debug process in a browser: a local file can be debugged when a URL mapping covers it (the file itself or
 * a folder above it).
 */
public abstract class JSDebugProcess extends XDebugProcess implements Disposable {
  private final List<RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean> myMappings =
    new ArrayList<RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean>();
  private final RemoteUrlMappingHelper myUrlMappingHelper;

  protected JSDebugProcess(XDebugSession session) {
    super(session);
    myUrlMappingHelper = new RemoteUrlMappingHelper(this);
  }

  /** The URL of the script the debugger is stopped in. */
  public abstract String getCurrentLocationUrl();

  public RemoteUrlMappingHelper getUrlMappingHelper() {
    return myUrlMappingHelper;
  }

  public synchronized void updateRemoteUrlMappings(List<RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean> mappings) {
    myMappings.clear();
    myMappings.addAll(mappings);
  }

  public synchronized boolean isDebuggable(VirtualFile file) {
    String path = file.getPath();
    for (RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean mapping : myMappings) {
      String local = mapping.getLocalFilePath();
      if (path.equals(local) || path.startsWith(local.endsWith("/") ? local : local + "/")) {
        return true;
      }
    }
    return false;
  }

  public void dispose() {
  }
}
