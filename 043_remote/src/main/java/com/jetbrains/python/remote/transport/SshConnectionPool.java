/*
 * Caches one SSH session and lazily replaces it when it is absent or no longer connected. Both
 * methods synchronize on the pool instance, and creating a session additionally holds the lock
 * given at construction, which may be shared with the code that owns the pool.
 */
package com.jetbrains.python.remote.transport;

import com.intellij.openapi.project.Project;
import com.jetbrains.python.remote.PyRemoteInterpreterException;
import com.jetbrains.python.remote.PyRemoteSdkUtil;
import com.jetbrains.python.remote.PythonRemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;

public class SshConnectionPool {

  private SshRunProcessSession mySession = null;
  private final Object myLock;

  public SshConnectionPool(Object lock) {
    myLock = lock;
  }

  public SshConnectionPool() {
    myLock = new Object();
  }

  public synchronized SshRunProcessSession getSession(@NotNull Project project,
                                                      @NotNull PythonRemoteSdkAdditionalData data) throws PyRemoteInterpreterException {
    // A dropped session is replaced, not reused, so callers always receive a session that was
    // connected at check time.
    if (mySession == null || !mySession.isConnected()) {
      synchronized (myLock) {
        mySession = PyRemoteSdkUtil.checkConnectionAndCreateSession(project, data);
      }
    }
    return mySession;
  }

  public synchronized void close() {
    // A session that has already disconnected is left referenced; the next getSession replaces it
    // because isConnected is false.
    if (mySession != null && mySession.isConnected()) {
      mySession.disconnect();
      mySession = null;
    }
  }
}
