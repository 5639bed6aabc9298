package com.jetbrains.python.docker;

import com.intellij.openapi.util.Pair;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

import org.jetbrains.annotations.NotNull;

/**
 * A container reaches a local port at a fixed host address on the same port: for a VirtualBox docker-machine the host
 * is 10.0.2.2.
 */
public class DockerSocketToLocalHostProvider implements PyRemoteSocketToLocalHostProvider {
  private static final String VIRTUAL_BOX_HOST_IP = "10.0.2.2";

  @NotNull
  private final String myHost;

  private DockerSocketToLocalHostProvider(@NotNull String host) {
    myHost = host;
  }

  @NotNull
  public static DockerSocketToLocalHostProvider forVirtualBox() {
    return new DockerSocketToLocalHostProvider(VIRTUAL_BOX_HOST_IP);
  }

  @Override
  public Pair<String, Integer> getRemoteSocket(int localPort) {
    return Pair.create(myHost, localPort);
  }
}
