/*
 * Builds socket providers that let the remote host reach a local port over SSH. Each
 * getRemoteSocket call finds a free port on the remote host and opens a remote tunnel from that
 * port to localhost at the given local port. It then returns the remote host and port.
 */
package com.jetbrains.python.remote;

import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;

import org.jetbrains.annotations.NotNull;

public final class PyRemoteSocketToLocalHostProviderFactory {

  private PyRemoteSocketToLocalHostProviderFactory() {}

  @NotNull
  public static PyRemoteSocketToLocalHostProvider ssh(@NotNull final ConnectionBuilder connectionBuilder,
                                                      @NotNull final PyRemoteSdkCredentials data) throws RemoteSdkException {
    return new PyRemoteSocketToLocalHostProvider() {
      @NotNull
      @Override
      public Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException {
        final Pair<String, Integer> remoteSocket = PySshInterpreterUtil.obtainRemoteSocket(connectionBuilder, data.getInterpreterPath());
        connectionBuilder.connect().addRemoteTunnel(remoteSocket.getSecond(), "localhost", localPort);
        return remoteSocket;
      }
    };
  }
}
