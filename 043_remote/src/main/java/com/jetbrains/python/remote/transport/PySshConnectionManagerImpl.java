/*
 * Hands out SSH process sessions, keeping one connection pool for each pair of project and
 * file-transfer configuration built from the remote SDK data. The pool map is guarded by a single
 * lock object, and that same lock is passed to each new pool, so session creation also waits on
 * it. When a key is first seen, a pool is created together with a disposable that closes the pool
 * and removes it from the map once its owner is disposed.
 */
package com.jetbrains.python.remote.transport;

import com.google.common.collect.Maps;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.python.remote.PyRemoteInterpreterException;
import com.jetbrains.python.remote.PyRemoteSdkUtil;
import com.jetbrains.python.remote.PythonRemoteSdkAdditionalData;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PySshConnectionManagerImpl extends PySshConnectionManager {

  private final Object LOCK = new Object();
  private final Map<SessionKey, SshConnectionPool> myPoolMap = Maps.newHashMap();

  @Override
  public SshRunProcessSession getSession(@NotNull final PythonRemoteSdkAdditionalData data) throws PyRemoteInterpreterException {
    // A null project makes the overload below use the default project, so the pool is tied to the
    // application.
    return getSession(null, data);
  }

  @Override
  public SshRunProcessSession getSession(@Nullable Project project,
                                         @NotNull final PythonRemoteSdkAdditionalData data) throws PyRemoteInterpreterException {
    if (project == null) {
      project = ProjectManager.getInstance().getDefaultProject();
    }

    // Two data objects that yield equal transfer configs for the same project share one pool and
    // therefore one session.
    final SessionKey key = createSessionKey(project, data);

    SshConnectionPool pool;
    synchronized (LOCK) {
      pool = myPoolMap.get(key);
      if (pool == null) {
        // Passing the map lock means a pool creating a connection blocks other threads from
        // looking up or creating pools until it finishes.
        pool = new SshConnectionPool(LOCK);
        myPoolMap.put(key, pool);
        // The pool is looked up again inside dispose instead of being captured, so a second
        // dispose after removal finds nothing and does nothing.
        Disposable d = new Disposable() {
          @Override
          public void dispose() {
            synchronized (LOCK) {
              SshConnectionPool pool = myPoolMap.get(key);
              if (pool != null) {
                pool.close();
                myPoolMap.remove(key);
              }
            }
          }
        };
        // The default project's pools are registered on the application, so they are disposed with
        // it; other pools are disposed with their project.
        if (project.isDefault()) {
          // application-level
          Disposer.register(ApplicationManager.getApplication(), d);
        }
        else {
          // project-level
          Disposer.register(project, d);
        }
      }
    }

    // Called outside the synchronized block, but the pool still takes the same lock while it
    // connects.
    return pool.getSession(project, data);
  }

  private SessionKey createSessionKey(@NotNull Project project, @NotNull PythonRemoteSdkAdditionalData data) {
    return new SessionKey(project, PyRemoteSdkUtil.createFromRemoteSdkData(data));
  }

  /**
   * Inner key class whose equals and hashCode both compare project and transfer config, treating
   * null fields as equal to null.
   */
  private class SessionKey {
    private final Project myProject;
    private final FileTransferConfig myTransferConfig;

    private SessionKey(Project project,
                       FileTransferConfig transferConfig) {
      myProject = project;
      myTransferConfig = transferConfig;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      SessionKey that = (SessionKey)o;

      if (myProject != null ? !myProject.equals(that.myProject) : that.myProject != null) return false;
      if (myTransferConfig != null ? !myTransferConfig.equals(that.myTransferConfig) : that.myTransferConfig != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myProject != null ? myProject.hashCode() : 0;
      result = 31 * result + (myTransferConfig != null ? myTransferConfig.hashCode() : 0);
      return result;
    }
  }

}
