/*
 * Builds Docker connection data for a named account from an anonymous subclass whose id and
 * account-name methods both return that name. It checks the socket provider picked for each kind
 * of engine, the interpreter path carried over from the SDK data, and the errors for an unknown
 * and an empty name. Accounts are registered only after Main.start, and each data call builds a
 * fresh object from fresh SDK data.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.idea.Main;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

public class PyBaseDockerProcessConnectionDataTest {
  /** The Docker account is looked up by name among the registered servers; the engine's kind picks how a container reaches the IDE. */
  @Test
  void looksUpTheAccountAndPicksTheHostSocketProvider(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    account("local-engine", "unix:///var/run/docker.sock");
    account("machine", "tcp://192.168.99.100:2376");

    // A unix-socket engine gets the gateway provider that works through a network interface; only
    // its type is checked.
    assertInstanceOf(DockerNetworkInterfaceGatewayProvider.class, data("local-engine").getPyRemoteSocketToLocalHostProvider());
    assertEquals("10.0.2.2", data("machine").getPyRemoteSocketToLocalHostProvider().getRemoteSocket(5000).getFirst());
    assertEquals(5000, data("machine").getPyRemoteSocketToLocalHostProvider().getRemoteSocket(5000).getSecond());
    // The interpreter path comes straight from the SDK additional data passed to the constructor.
    assertEquals("/usr/bin/python3", data("machine").getInterpreterPath());

    // Lookup failures surface here as RemoteSdkException, with the same texts
    // DockerNetworkUtilTest sees on IllegalStateException. An unregistered name is not found; an
    // empty one is not specified.
    assertEquals("Docker account not found", assertThrows(RemoteSdkException.class, () -> data("gone").getAccount()).getMessage());
    assertEquals("Docker account not specified", assertThrows(RemoteSdkException.class, () -> data("").getAccount()).getMessage());
  }

  /**
   * Registers a configuration with only an API URL; no machine is set, unlike the shared helper in
   * DockerNetworkUtilTest.
   */
  private static void account(String name, String apiUrl) {
    DockerCloudConfiguration account = new DockerCloudConfiguration();
    account.setApiUrl(apiUrl);
    RemoteServersManager.getInstance().addServer(new RemoteServer<>() {
      @Override public String getName() { return name; }
      @Override public DockerCloudConfiguration getConfiguration() { return account; }
    }, DockerCloudType.getInstance());
  }

  private static PyBaseDockerProcessConnectionData data(String accountName) {
    PyRemoteSdkAdditionalData sdkData = new PyRemoteSdkAdditionalData();
    sdkData.setInterpreterPath("/usr/bin/python3");
    return new PyBaseDockerProcessConnectionData(sdkData) {
      @Override
      public String getId() {
        return accountName;
      }

      @Override
      protected String getDockerAccountName() {
        return accountName;
      }
    };
  }
}
