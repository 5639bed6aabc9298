/*
 * Connects a fake backend session and a fake client session to one PortForwardingModel taken from
 * an in-process Protocol. The backend session holds the protocol, the port manager and the model
 * host, and the client session holds a ThinClientPortForwardingManager bound to the same model.
 * Tests put ForwardedPortImpl entries into the manager on the UI thread, then poll the model and
 * the thin client until the change shows. Loopback echo servers check that bytes make the full
 * round trip. Teardown disposes the port listeners, terminates the lifetime and then cancels the
 * coroutine scope.
 */
package com.jetbrains.rdserver.portForwarding;

import com.intellij.codeWithMe.ClientId;
import com.intellij.idea.Main;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.client.ClientAppSession;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.codeWithMe.model.PortForwardingModel;
import com.jetbrains.codeWithMe.model.PortForwardingModel_GeneratedKt;
import com.jetbrains.codeWithMe.model.RdExposedPortInfo;
import com.jetbrains.codeWithMe.model.RdPortStateListening;
import com.jetbrains.rd.framework.IProtocol;
import com.jetbrains.rd.framework.Protocol;
import com.jetbrains.rd.framework.Serializers;
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ClientPortAttributes;
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ClientPortPickingStrategy;
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort;
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPortListener;
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager;
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration;
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType;
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState;
import com.jetbrains.rd.util.lifetime.LifetimeDefinition;
import com.jetbrains.rdserver.portForwarding.internal.BackendPortForwardingModelHost;
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortImpl;
import com.jetbrains.rdserver.portForwarding.internal.PerClientPortForwardingManagerImpl;
import com.jetbrains.rdserver.portForwarding.internal.PortPresentationImpl;
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl;
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl;
import com.jetbrains.rdserver.portForwarding.internal.configuration.UrlExposureConfigurationImpl;
import com.jetbrains.thinclient.portForwarding.ThinClientPortForwardingManager;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

/** The host's port forwarding for a remote client: the ports its manager holds reach the client's side over the session's model. */
class BackendPortForwardingModelHostTest {
  /**
   * Owns the protocol and the thin client's binding to the model; it is terminated in disconnect.
   */
  private final LifetimeDefinition lifetime = new LifetimeDefinition();
  /**
   * An IO scope shared by the host and the thin client; it is cancelled after the lifetime ends.
   */
  private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
  /**
   * The two sessions differ only by the name their client ids carry.
   */
  private final Session backend = new Session("backend");
  private final Session client = new Session("thin client");
  /**
   * Its forwarded ports map and its enabled flag are what the tests drive.
   */
  private final PerClientPortForwardingManagerImpl manager = new PerClientPortForwardingManagerImpl();
  /**
   * Owns the port listeners; it is disposed first in disconnect.
   */
  private final Disposable disposable = Disposer.newDisposable();
  private PortForwardingModel model;
  private ThinClientPortForwardingManager thinClient;

  @BeforeEach
  void connect(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Protocol protocol = new Protocol("remote client", new Serializers(), lifetime);
    model = PortForwardingModel_GeneratedKt.getPortForwardingModel(protocol);
    backend.services.put(IProtocol.class, protocol);
    backend.services.put(PerClientPortForwardingManager.class, manager);
    // Put in after the protocol and the manager, so both are already among the session's services
    // when the host is built.
    backend.services.put(BackendPortForwardingModelHost.class, new BackendPortForwardingModelHost(backend, scope));
    // the client's side of the same model
    thinClient = new ThinClientPortForwardingManager(client, scope);
    client.services.put(ThinClientPortForwardingManager.class, thinClient);
    // Both sides now use the same model object, so changes made by one side are read directly by
    // the other.
    thinClient.bindModel(lifetime, model);
  }

  @AfterEach
  void disconnect() {
    Disposer.dispose(disposable);
    lifetime.terminate();
    CoroutineScopeKt.cancel(scope, null);
  }

  /**
   * Polls up to 200 × 50 ms = 10 s, then asserts, so a timeout fails with the condition still
   * false.
   */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(condition.getAsBoolean());
  }

  /** Forwards [port] on the UI thread, where the host handles its manager's ports. */
  private ForwardedPortImpl forward(UUID key, int port, PortConfiguration configuration) throws Exception {
    ForwardedPortImpl forwarded = ForwardedPortImpl.Companion.create(port, Set.of(), configuration, new PortPresentationImpl());
    // The map is changed on the UI thread, and invokeAndWait returns once the change is made.
    SwingUtilities.invokeAndWait(() -> manager.getForwardedPorts().put(key, forwarded));
    return forwarded;
  }

  /** A port of this machine forwarded to the client: the client serves it, its bytes reach this machine's echo server, its state comes back. */
  @Test
  void aForwardedPortIsServedOnTheClientAndRelayedHere() throws Exception {
    // Port 0 takes any free port, with a backlog of 5, on loopback only.
    try (ServerSocket echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      Thread echoThread = new Thread(() -> {
        try (Socket s = echo.accept()) {
          // Accepts one connection and copies its input back until the peer shuts its output.
          s.getInputStream().transferTo(s.getOutputStream());
        }
        catch (IOException ignored) { }
      });
      echoThread.setDaemon(true);
      echoThread.start();

      PerClientTcpForwardingConfigurationImpl configuration =
        new PerClientTcpForwardingConfigurationImpl(PortType.TCP, new ClientPortAttributes(echo.getLocalPort(), ClientPortPickingStrategy.REASSIGN_WHEN_BUSY));
      ForwardedPortImpl port = forward(UUID.randomUUID(), echo.getLocalPort(), configuration);
      List<ServerSocketPortState> states = new CopyOnWriteArrayList<>();
      SwingUtilities.invokeAndWait(() -> port.addPortListener(disposable, new StateListener(states)));

      // The mapping appears once the client has opened its local socket for the port.
      await(() -> thinClient.getPortMapping(echo.getLocalPort()) != null);
      int local = thinClient.getPortMapping(echo.getLocalPort());
      try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), local)) {
        socket.setSoTimeout(10_000);
        socket.getOutputStream().write("hello from the client\n".getBytes(StandardCharsets.UTF_8));
        // Shutting the output ends the echo's copy, which closes the socket and lets readAllBytes
        // return.
        socket.shutdownOutput();
        assertEquals("hello from the client\n", new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
      }

      // the client's socket state reaches the port's configuration and listeners
      await(() -> configuration.getServerSocketPortState() instanceof ServerSocketPortState.Assigned && !states.isEmpty());
      assertEquals(local, ((ServerSocketPortState.Assigned)configuration.getServerSocketPortState()).getPort());
      assertEquals(configuration.getServerSocketPortState(), states.get(states.size() - 1));
      // The regex takes the number inside "local <n>" from the port's text; for example "... local
      // <53012> ..." gives 53012, which must equal the client's port.
      assertEquals(local, Integer.parseInt(port.toString().replaceAll(".*local <(\\d+)>.*", "$1")));

      // forwarding turned off: the port is withdrawn from the client
      SwingUtilities.invokeAndWait(() -> manager.getPortForwardingEnabled().set(false));
      // Disabling forwarding empties the model's ports and removes the client's mapping.
      await(() -> model.getPorts().isEmpty() && thinClient.getPortMapping(echo.getLocalPort()) == null);
      assertEquals(Boolean.FALSE, model.getEnabled().getValue());
    }
  }

  /** A client's port reversed here: this machine listens for it (another port when its own is busy), and bytes sent here reach the client's echo server. */
  @Test
  void aReversedPortListensHereAndRelaysToTheClient() throws Exception {
    try (ServerSocket echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      Thread echoThread = new Thread(() -> {
        try (Socket s = echo.accept()) {
          s.getInputStream().transferTo(s.getOutputStream());
        }
        catch (IOException ignored) { }
      });
      echoThread.setDaemon(true);
      echoThread.start();

      PerClientTcpReversedForwardingConfigurationImpl configuration =
        new PerClientTcpReversedForwardingConfigurationImpl(PortType.TCP, new ClientPortAttributes(echo.getLocalPort(), ClientPortPickingStrategy.REASSIGN_WHEN_BUSY));
      forward(UUID.randomUUID(), echo.getLocalPort(), configuration);

      await(() -> configuration.getServerSocketPortState() instanceof ServerSocketPortState.Assigned);
      // This is the port this machine listens on for the client's port.
      int here = ((ServerSocketPortState.Assigned)configuration.getServerSocketPortState()).getPort();
      // The echo already holds its own number on this loopback, so the host listens on a different
      // one.
      assertNotEquals(echo.getLocalPort(), here);
      // The backend's port state is published to the model as listening.
      assertTrue(model.getBackendPortStates().values().iterator().next() instanceof RdPortStateListening);
      // Bytes sent to the host's port are relayed to the client, which connects to its echo
      // server.
      try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), here)) {
        socket.setSoTimeout(10_000);
        socket.getOutputStream().write("hello from the host\n".getBytes(StandardCharsets.UTF_8));
        socket.shutdownOutput();
        assertEquals("hello from the host\n", new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
      }
    }
  }

  /** An exposed URL is published with its port and follows each change; it goes when the port is no longer forwarded. */
  @Test
  void anExposedUrlFollowsItsConfiguration() throws Exception {
    UrlExposureConfigurationImpl configuration = new UrlExposureConfigurationImpl("http://127.0.0.1:8000/");
    UUID key = UUID.randomUUID();
    // Nothing listens on 8000; exposing a URL needs no socket in this test.
    forward(key, 8000, configuration);
    await(() -> model.getExposedPorts().size() == 1);
    RdExposedPortInfo info = model.getExposedPorts().values().iterator().next();
    assertEquals(8000, info.getHostPortNumber());
    assertEquals("http://127.0.0.1:8000/", info.getExposedUrl());
    // An exposed URL is published among exposed ports only, not among forwarded ports.
    assertTrue(model.getPorts().isEmpty());

    SwingUtilities.invokeAndWait(() -> configuration.setExposedUrl("http://127.0.0.1:8000/app"));
    // Read with no polling, so the change is visible in the model as soon as invokeAndWait
    // returns.
    assertEquals("http://127.0.0.1:8000/app", model.getExposedPorts().values().iterator().next().getExposedUrl());

    SwingUtilities.invokeAndWait(() -> manager.getForwardedPorts().remove(key));
    // Removing the entry from the map withdraws its exposed URL.
    await(() -> model.getExposedPorts().isEmpty());
  }

  /**
   * Records each state change in order; the other callbacks do nothing.
   */
  private record StateListener(List<ServerSocketPortState> states) implements ForwardedPortListener {
    @Override
    public void stateChanged(ForwardedPort port, ServerSocketPortState newState) { states.add(newState); }

    @Override
    public void nameChanged(ForwardedPort port, String oldName, String newName) { }

    @Override
    public void descriptionChanged(ForwardedPort port, String oldDescription, String newDescription) { }

    @Override
    public void iconChanged(ForwardedPort port, Icon oldIcon, Icon newIcon) { }

    @Override
    public void tooltipChanged(ForwardedPort port, String oldTooltip, String newTooltip) { }

    @Override
    public void becameReadOnly(ForwardedPort port, String reason) { }

    @Override
    public void exposedUrlChanged(ForwardedPort port, String newUrl) { }
  }

  /**
   * A fake session whose services are a plain map filled by the test.
   */
  private static final class Session implements ClientAppSession, Disposable {
    final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final String name;

    Session(String name) { this.name = name; }

    @Override
    public ClientId getClientId() { return new ClientId(name); }

    @Override
    public boolean isLocal() { return false; }

    @Override
    public <T> T getService(Class<T> serviceClass) { return serviceClass.cast(services.get(serviceClass)); }

    @Override
    public void dispose() { }
  }
}
