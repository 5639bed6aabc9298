/*
 * Registers Docker accounts with the remote-servers manager and checks how the network helpers
 * resolve them. A credentials holder's account name selects a registered configuration. That
 * configuration's API URL and machine then decide the host address a container uses to reach the
 * IDE, and the engine address. Each test starts the application before registering accounts. The
 * static account and credentials helpers are public and are also called from other tests in these
 * packages.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.idea.Main;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.NetworkInterface;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

public class DockerNetworkUtilTest {
  /**
   * Builds a configuration with the given API URL and machine (null for none) and registers it
   * under name as a Docker server. The server object returns this same instance, so later lookups
   * see exactly these settings; the instance is also returned to the caller.
   */
  public static DockerCloudConfiguration account(String name, String apiUrl, String machine) {
    DockerCloudConfiguration configuration = new DockerCloudConfiguration();
    configuration.setApiUrl(apiUrl);
    configuration.setMachine(machine);
    RemoteServersManager.getInstance().addServer(new RemoteServer<>() {
      @Override public String getName() { return name; }
      @Override public DockerCloudConfiguration getConfiguration() { return configuration; }
    }, DockerCloudType.getInstance());
    return configuration;
  }

  /**
   * Only the account name is set, and that name is all getDockerCloudConfiguration is given to
   * resolve here.
   */
  public static DockerCredentialsHolder credentials(String accountName) {
    DockerCredentialsHolder credentials = new DockerCredentialsHolder();
    credentials.setAccountName(accountName);
    return credentials;
  }

  /** The address a container reaches the IDE at, for each kind of engine connection (this runs on Linux). */
  @Test
  void theAddressBackToTheIdeForEachKindOfConnection(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // Three accounts cover the cases: one with a machine set, one on a unix socket, and one on
    // plain HTTP with no machine.
    account("machine", "https://127.0.0.1:2376", "dev");
    account("socket", "unix:///var/run/docker.sock", null);
    account("tcp", "http://127.0.0.1:2375", null);

    assertEquals("10.0.2.2", DockerNetworkUtilKt.getHostAddress(DockerNetworkUtilKt.getDockerCloudConfiguration(credentials("machine"))));
    DockerCloudConfiguration socket = DockerNetworkUtilKt.getDockerCloudConfiguration(credentials("socket"));
    // The socket case depends on the host. Without a docker0 interface the lookup must fail with
    // exactly this message; with one, it must equal that interface's own address. The test holds
    // either way.
    if (NetworkInterface.getByName("docker0") == null) {
      IllegalStateException e = assertThrows(IllegalStateException.class, () -> DockerNetworkUtilKt.getHostAddress(socket));
      assertEquals("Network interface docker0 could not be found", e.getMessage());
    }
    else {
      assertEquals(DockerNetworkUtilKt.getInterfaceHostAddress("docker0"), DockerNetworkUtilKt.getHostAddress(socket));
    }
    DockerCloudConfiguration tcp = DockerNetworkUtilKt.getDockerCloudConfiguration(credentials("tcp"));
    // An HTTP engine without a machine gets no host address; only the start of the message is
    // checked, so any text after it may vary.
    IllegalStateException e = assertThrows(IllegalStateException.class, () -> DockerNetworkUtilKt.getHostAddress(tcp));
    assertTrue(e.getMessage().startsWith("Host address cannot be detected"), e.getMessage());

    assertNull(DockerNetworkUtilKt.getDockerEngineAddress(socket));
    assertEquals("127.0.0.1", DockerNetworkUtilKt.getDockerEngineAddress(tcp));
    assertThrows(IllegalArgumentException.class, () -> DockerNetworkUtilKt.getDockerEngineAddress(new DockerCloudConfiguration()));
  }

  @Test
  void anAccountMustBeNamedAndKnown(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // A name made of a single space counts as not specified rather than being looked up. The
    // compose holder below resolves through the same call as the plain one.
    assertEquals("Docker account not specified",
                 assertThrows(IllegalStateException.class, () -> DockerNetworkUtilKt.getDockerCloudConfiguration(credentials(" "))).getMessage());
    DockerComposeCredentialsHolder compose = new DockerComposeCredentialsHolder();
    compose.setAccountName("nobody");
    assertEquals("Docker account not found",
                 assertThrows(IllegalStateException.class, () -> DockerNetworkUtilKt.getDockerCloudConfiguration(compose)).getMessage());
  }
}
