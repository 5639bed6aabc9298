package com.jetbrains.python.docker;

import com.intellij.openapi.util.Pair;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;

import org.jetbrains.annotations.NotNull;

/**
 * For an engine on this machine (a Unix socket): a container reaches a local port at the gateway address of the given
 * network interface (docker0 by default), on the same port.
 */
public class DockerNetworkInterfaceGatewayProvider implements PyRemoteSocketToLocalHostProvider {
  private static final String DOCKER_NETWORK_INTERFACE_NAME = "docker0";

  @NotNull
  private final String myNetworkInterfaceName;

  private DockerNetworkInterfaceGatewayProvider(@NotNull String networkInterfaceName) {
    myNetworkInterfaceName = networkInterfaceName;
  }

  @NotNull
  public static DockerNetworkInterfaceGatewayProvider newDockerNetworkInterfaceProvider() {
    return new DockerNetworkInterfaceGatewayProvider(DOCKER_NETWORK_INTERFACE_NAME);
  }

  @Override
  public Pair<String, Integer> getRemoteSocket(int localPort) throws RemoteSdkException {
    try {
      return Pair.create(DockerNetworkUtilKt.getInterfaceHostAddress(myNetworkInterfaceName), localPort);
    }
    catch (Exception e) {
      throw new RemoteSdkException(e.getMessage(), e);
    }
  }
}
