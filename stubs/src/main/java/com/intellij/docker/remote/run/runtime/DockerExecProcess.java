// Stand-in for the IDE host (the Docker plug-in): a container run as a process.
package com.intellij.docker.remote.run.runtime;

import com.google.common.net.HostAndPort;
import com.intellij.remote.RemoteProcess;

import java.io.InputStream;
import java.io.OutputStream;

public class DockerExecProcess extends RemoteProcess {
  public String getContainerId() {
    return "";
  }

  @Override public OutputStream getOutputStream() { return OutputStream.nullOutputStream(); }
  @Override public InputStream getInputStream() { return InputStream.nullInputStream(); }
  @Override public InputStream getErrorStream() { return InputStream.nullInputStream(); }
  @Override public int waitFor() { return 0; }
  @Override public int exitValue() { return 0; }
  @Override public void destroy() { }
  @Override public boolean killProcessTree() { return false; }
  @Override public boolean isDisconnected() { return false; }
  @Override public HostAndPort getLocalTunnel(int remotePort) { return null; }

  public static class Factory {
    public static DockerExecProcess startProcessWithRemove(RemoteDockerApplicationRuntime runtime) {
      return new DockerExecProcess();
    }
  }
}
