/*
 * Checks the TCP port-forwarding relay end to end, and checks its failure on a busy port. In the
 * first test a loopback echo server holds a port. Two connection routers over one shared model
 * register the same port id there: one as listener behind a ServerSocketWrapper, one as
 * destination behind a SocketWrapperForPort. Bytes written to the port the listener bound come
 * back from the echo server. The descriptor's strategy decides what a taken port does: with
 * REASSIGN_WHEN_BUSY another port is bound and reported through the state callback, and with
 * ERROR_WHEN_BUSY start throws and the callback gets a failed state.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket;

import com.intellij.idea.Main;
import com.jetbrains.codeWithMe.model.PortForwardingModel;
import com.jetbrains.codeWithMe.model.PortStrategy;
import com.jetbrains.codeWithMe.model.RdForwardedPortDescriptor;
import com.jetbrains.codeWithMe.model.RdPortDirectionType;
import com.jetbrains.codeWithMe.model.RdPortId;
import com.jetbrains.codeWithMe.model.RdPortState;
import com.jetbrains.codeWithMe.model.RdPortStateFailed;
import com.jetbrains.codeWithMe.model.RdPortStateListening;
import com.jetbrains.codeWithMe.model.RdPortType;
import com.jetbrains.codeWithMe.model.RdSocketAddress;
import com.jetbrains.rd.framework.Protocol;
import com.jetbrains.rd.framework.Serializers;
import com.jetbrains.rd.util.lifetime.LifetimeDefinition;
import kotlin.Unit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.*;

/** The port-forwarding relay: a connection to the listening side reaches the forwarded port through the model's signals, both ways. */
class PortForwardingRelayTest {
  /**
   * Fixes the type to TCP and the direction to DIRECT, so the tests vary only id, port, strategy
   * and desired address; both tests pass null as the desired address.
   */
  private static RdForwardedPortDescriptor descriptor(RdPortId id, int port, PortStrategy strategy, RdSocketAddress desired) {
    return new RdForwardedPortDescriptor(id, RdPortType.TCP, RdPortDirectionType.DIRECT, port, strategy, List.of(), desired);
  }

  @Test
  void bytesSentToTheListeningPortComeBackFromTheForwardedPort(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Main.start(folder, new PrintStream(output, true));
    // The start's output must contain this marker before the relay is tried, and the whole output
    // is the failure message.
    assertTrue(output.toString().contains("part 027_com:"), output.toString());

    // Everything below is built on this lifetime; terminating it in finally tears all of it down
    // even when an assertion fails.
    LifetimeDefinition lifetime = new LifetimeDefinition();
    try (ServerSocket echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      Thread echoThread = new Thread(() -> {
        try (Socket s = echo.accept()) {
          // Copies until the input ends, so the echo only finishes after the client's
          // shutdownOutput has come through the relay.
          s.getInputStream().transferTo(s.getOutputStream());
        }
        catch (IOException ignored) { }
      });
      echoThread.setDaemon(true);
      echoThread.start();

      PortForwardingModel model = PortForwardingModel.create(lifetime, new Protocol("port forwarding", new Serializers(), lifetime));
      PortForwardingConnectionRouter listening = new PortForwardingConnectionRouter(lifetime, model);
      PortForwardingConnectionRouter destination = new PortForwardingConnectionRouter(lifetime, model);
      RdPortId id = new RdPortId(echo.getLocalPort(), UUID.randomUUID());
      // the forwarded port is busy on this machine (the echo server holds it): the listening side takes another one
      RdForwardedPortDescriptor descriptor = descriptor(id, echo.getLocalPort(), PortStrategy.REASSIGN_WHEN_BUSY, null);

      AtomicReference<RdPortState> state = new AtomicReference<>();
      ServerSocketWrapper server = new ServerSocketWrapper(lifetime, descriptor, s -> { state.set(s); return Unit.INSTANCE; },
                                                           listening.registerPort(lifetime, id, PortForwardingConnectionRouter.PortRole.LISTENER), "relaytest");
      server.start();
      new SocketWrapperForPort(lifetime, descriptor, destination.registerPort(lifetime, id, PortForwardingConnectionRouter.PortRole.DESTINATION));

      RdSocketAddress bound = ((RdPortStateListening)state.get()).getSocketAddress();
      // The echo server still holds the requested port, so a different bound port shows that the
      // busy port was reassigned.
      assertNotEquals(echo.getLocalPort(), bound.getPort());
      try (Socket client = new Socket(InetAddress.getLoopbackAddress(), bound.getPort())) {
        // A broken relay then fails the read after ten seconds instead of hanging the test.
        client.setSoTimeout(10_000);
        client.getOutputStream().write("hello through the relay\n".getBytes(StandardCharsets.UTF_8));
        // Ending the write side lets the echo's copy loop finish and close, which is what makes
        // readAllBytes return.
        client.shutdownOutput();
        InputStream in = client.getInputStream();
        assertEquals("hello through the relay\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    finally {
      lifetime.terminate();
    }
  }

  @Test
  void aBusyPortFailsWhenTheStrategySaysSo() throws Exception {
    LifetimeDefinition lifetime = new LifetimeDefinition();
    try (ServerSocket busy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      PortForwardingModel model = PortForwardingModel.create(lifetime, new Protocol("port forwarding", new Serializers(), lifetime));
      RdPortId id = new RdPortId(busy.getLocalPort(), UUID.randomUUID());
      AtomicReference<RdPortState> state = new AtomicReference<>();
      ServerSocketWrapper server = new ServerSocketWrapper(lifetime, descriptor(id, busy.getLocalPort(), PortStrategy.ERROR_WHEN_BUSY, null),
                                                           s -> { state.set(s); return Unit.INSTANCE; },
                                                           new PortForwardingConnectionRouter(lifetime, model).registerPort(lifetime, id, PortForwardingConnectionRouter.PortRole.LISTENER), "busytest");
      // The port is still held by busy, so with this strategy start must throw, and the callback
      // has already received a failed state when the next line reads it.
      assertThrows(IOException.class, server::start);
      assertInstanceOf(RdPortStateFailed.class, state.get());
    }
    finally {
      lifetime.terminate();
    }
  }
}
