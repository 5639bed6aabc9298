/*
 * Drives ThinClientPortForwardingManager against a port-forwarding model on an in-process
 * protocol. Before each test, the application is started, the manager is bound to a fresh model
 * and registered as the session's service. After each test, the lifetime is terminated and then
 * the coroutine scope is cancelled. Tests put ports and states into the model's maps and remove
 * them, then poll until the manager's port mapping, its mirrored port list or the frontend state
 * map catches up. In the first test, the backend side of the port is a connection router and
 * socket wrapper running in this same process.
 */
package com.jetbrains.thinclient.portForwarding;

import com.intellij.codeWithMe.ClientId;
import com.intellij.idea.Main;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.client.ClientAppSession;
import com.intellij.openapi.client.ClientProjectSession;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.jetbrains.codeWithMe.model.PortForwardingModel;
import com.jetbrains.codeWithMe.model.PortForwardingModel_GeneratedKt;
import com.jetbrains.codeWithMe.model.PortStrategy;
import com.jetbrains.codeWithMe.model.RdForwardedPortDescriptor;
import com.jetbrains.codeWithMe.model.RdPortDirectionType;
import com.jetbrains.codeWithMe.model.RdPortId;
import com.jetbrains.codeWithMe.model.RdPortStateFailed;
import com.jetbrains.codeWithMe.model.RdPortStateListening;
import com.jetbrains.codeWithMe.model.RdPortType;
import com.jetbrains.rd.framework.Protocol;
import com.jetbrains.rd.framework.Serializers;
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.PortForwardingConnectionRouter;
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.SocketWrapperForPort;
import com.jetbrains.rd.util.lifetime.LifetimeDefinition;
import com.jetbrains.thinclient.screenForwarding.ScreenForwardingService;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

/** The thin client's port forwarding: the ports the backend forwards are served on this machine and relayed to the backend's side. */
class ThinClientPortForwardingManagerTest {
  /**
   * JUnit creates a new instance for each test, so each test gets its own lifetime, scope and
   * session.
   */
  private final LifetimeDefinition lifetime = new LifetimeDefinition();
  /**
   * IO-dispatcher scope handed to the manager, and in the screen test also to the screen
   * forwarding service; it is cancelled in unbind.
   */
  private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
  private final RemoteSession session = new RemoteSession();
  private PortForwardingModel model;
  private ThinClientPortForwardingManager manager;

  @BeforeEach
  void bind(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    model = PortForwardingModel_GeneratedKt.getPortForwardingModel(new Protocol("thin client", new Serializers(), lifetime));
    manager = new ThinClientPortForwardingManager(session, scope);
    // Set before bindModel, so any lookup through the session during or after binding returns the
    // manager.
    session.service = manager;
    manager.bindModel(lifetime, model);
  }

  @AfterEach
  void unbind() {
    lifetime.terminate();
    CoroutineScopeKt.cancel(scope, null);
  }

  /**
   * Every port here is TCP with REASSIGN_WHEN_BUSY, so a backend port number already taken on this
   * machine is served on another local port.
   */
  private static RdForwardedPortDescriptor descriptor(RdPortId id, RdPortDirectionType direction, int port, List<String> labels) {
    return new RdForwardedPortDescriptor(id, RdPortType.TCP, direction, port, PortStrategy.REASSIGN_WHEN_BUSY, labels, null);
  }

  /**
   * Polls up to 200 times at 50 ms, about ten seconds in all. It then asserts once more, so a
   * timeout fails on the condition's final value.
   */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(condition.getAsBoolean());
  }

  /** A direct port the backend asks for is served here; bytes sent to it come back from the backend's echo server. */
  @Test
  void aForwardedPortIsServedHereAndRelayedToTheBackend() throws Exception {
    // Port 0 picks any free port, with a backlog of 5, and the socket listens on loopback only.
    try (ServerSocket echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      // Accepts a single connection and copies its input back until the peer shuts its output.
      Thread echoThread = new Thread(() -> {
        try (Socket s = echo.accept()) {
          s.getInputStream().transferTo(s.getOutputStream());
        }
        catch (IOException ignored) { }
      });
      // A daemon thread, so one still blocked in accept cannot keep the JVM alive. Closing the
      // server socket at the end of the try block makes accept throw, and that exception is
      // ignored.
      echoThread.setDaemon(true);
      echoThread.start();

      // The id carries the echo server's port number and a random UUID.
      RdPortId id = new RdPortId(echo.getLocalPort(), UUID.randomUUID());
      RdForwardedPortDescriptor descriptor = descriptor(id, RdPortDirectionType.DIRECT, echo.getLocalPort(), List.of());
      // the backend's side of the port: its connections go to the echo server
      new SocketWrapperForPort(lifetime, descriptor, new PortForwardingConnectionRouter(lifetime, model)
        .registerPort(lifetime, id, PortForwardingConnectionRouter.PortRole.DESTINATION));
      // The port is published only after its backend side has been registered.
      model.getPorts().put(id, descriptor);

      // The mapping stays null until the manager has bound a local socket for the port.
      await(() -> manager.getPortMapping(echo.getLocalPort()) != null);
      int local = manager.getPortMapping(echo.getLocalPort());
      assertNotEquals(echo.getLocalPort(), local);  // the echo server holds the backend's port number on this machine
      // the model gets the state at once, the mirror on the manager's scheduler
      await(() -> model.getFrontendPortStates().get(id) instanceof RdPortStateListening
                  && !manager.ports().isEmpty() && manager.ports().get(0).getListeningSocketAddress() != null);
      // The mirrored entry listens on the same local port that the mapping returned.
      assertEquals(local, manager.ports().get(0).getListeningSocketAddress().getPort());

      try (Socket client = new Socket(InetAddress.getLoopbackAddress(), local)) {
        // A ten-second read timeout makes a broken relay fail the test instead of hanging it.
        client.setSoTimeout(10_000);
        client.getOutputStream().write("hello from the thin client\n".getBytes(StandardCharsets.UTF_8));
        // Shutting the output sends end of stream. That ends the echo's transferTo, so the echo
        // closes its socket and readAllBytes can return.
        client.shutdownOutput();
        assertEquals("hello from the thin client\n", new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
      }

      // the backend drops the port: it is no longer served, mirrored or reported
      model.getPorts().remove(id);
      // Removal must reach both the mirror list and the frontend state map before the mapping is
      // checked.
      await(() -> manager.ports().isEmpty() && !model.getFrontendPortStates().containsKey(id));
      assertNull(manager.getPortMapping(echo.getLocalPort()));
    }
  }

  /** A state the backend reports before the port itself is kept and shown with the port once it arrives. */
  @Test
  void aStateReportedBeforeItsPortIsShownWithThePort() throws Exception {
    RdPortId id = new RdPortId(9, UUID.randomUUID());
    // A failed state arrives for an id that has no port descriptor yet.
    model.getBackendPortStates().put(id, new RdPortStateFailed("refused on the backend"));
    // A fixed pause gives the manager time to react; a state alone must still produce no mirrored
    // port.
    Thread.sleep(200);
    assertTrue(manager.ports().isEmpty());

    // When the reversed port arrives, its mirror has to carry the state that was reported earlier.
    model.getPorts().put(id, descriptor(id, RdPortDirectionType.REVERSED, 9, List.of()));
    await(() -> !manager.ports().isEmpty());
    ThinClientPortForwardingManager.MirrorPort port = manager.ports().get(0);
    assertEquals(9, port.getPortNumber());
    assertEquals("refused on the backend", ((RdPortStateFailed)port.getState()).getFailedReason());
    assertNull(port.getListeningSocketAddress());
  }

  /** Screen forwarding: once a port labelled for it listens here, the browser opens its page on the local port. */
  @Test
  void aScreenForwardingPortOpensItsPageInTheBrowser() throws Exception {
    // The browse request is expected on standard error, so standard error is captured and restored
    // in the finally block.
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    PrintStream err = System.err;
    System.setErr(new PrintStream(log, true));
    // Holds the backend's port number on this machine, so the manager has to serve the port on
    // another local port; nothing ever connects to this socket.
    try (ServerSocket backendPort = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      Project project = ProjectManager.getInstance().getOpenProjects()[0];
      // The service reaches the manager through the project session's app session, which is the
      // shared remote session.
      new ScreenForwardingService(project, scope).bindModel(new ProjectSession(project, session));

      RdPortId id = new RdPortId(backendPort.getLocalPort(), UUID.randomUUID());
      // The label's text after "##" becomes the page path, so the expected log line is a browse of
      // the local port followed by /app/index.
      model.getPorts().put(id, descriptor(id, RdPortDirectionType.DIRECT, backendPort.getLocalPort(), List.of("screenForwardingWeb##app/index")));
      await(() -> manager.getPortMapping(backendPort.getLocalPort()) != null);
      int local = manager.getPortMapping(backendPort.getLocalPort());
      await(() -> log.toString().contains("browse http://localhost:" + local + "/app/index"));
    }
    finally {
      System.setErr(err);
    }
  }

  /**
   * A remote session with a fixed client id. getService casts whatever service holds, so it
   * returns null until bind sets it. The field is volatile because the test thread writes it and
   * IO threads may read it.
   */
  private static final class RemoteSession implements ClientAppSession, Disposable {
    volatile Object service;

    @Override
    public ClientId getClientId() { return new ClientId("remote client"); }

    @Override
    public boolean isLocal() { return false; }

    @Override
    public <T> T getService(Class<T> serviceClass) { return serviceClass.cast(service); }

    @Override
    public void dispose() { }
  }

  /**
   * The client id comes from the app session, so project and app session report the same client.
   */
  private record ProjectSession(Project project, ClientAppSession appSession) implements ClientProjectSession {
    @Override
    public Project getProject() { return project; }

    @Override
    public ClientAppSession getAppSession() { return appSession; }

    @Override
    public ClientId getClientId() { return appSession.getClientId(); }
  }
}
