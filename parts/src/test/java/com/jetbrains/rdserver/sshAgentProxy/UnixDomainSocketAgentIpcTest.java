/*
 * Checks the host's ssh-agent endpoint on a Unix domain socket end to end. The test opens the
 * endpoint while a background client writes one length-prefixed agent request, and the test side
 * accepts the connection, reads that request and writes back a length-prefixed answer for the
 * client to read in full. The client runs asynchronously because accept waits for a peer, so both
 * sides must run at the same time. After the exchange the test checks the requester details the
 * endpoint reports, then closes the endpoint and cleans up its socket file.
 */
package com.jetbrains.rdserver.sshAgentProxy;

import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.*;

/** The host's ssh-agent endpoint on a Unix domain socket: an agent request and its answer pass through an accepted connection. */
class UnixDomainSocketAgentIpcTest {
  /**
   * Message type numbers of the ssh-agent protocol, each sent as the single type byte that opens a
   * message body.
   */
  private static final int SSH_AGENTC_REQUEST_IDENTITIES = 11;
  private static final int SSH_AGENT_IDENTITIES_ANSWER = 12;

  @Test
  void relaysAnAgentRequestAndItsAnswerAndTellsTheRequesterIsNoSsh(@TempDir Path folder) throws Exception {
    Path socket = folder.resolve("agent.sock");
    UnixDomainSocketAgentIpc ipc = new UnixDomainSocketAgentIpc(socket);
    ipc.open();
    assertTrue(ipc.isOpen());
    assertEquals(socket.toAbsolutePath().toString(), ipc.getKey());

    // the client, as ssh would: a length-prefixed request, then the length-prefixed answer
    CompletableFuture<byte[]> answer = CompletableFuture.supplyAsync(() -> {
      try (SocketChannel client = SocketChannel.open(StandardProtocolFamily.UNIX)) {
        client.connect(UnixDomainSocketAddress.of(socket));
        DataOutputStream out = new DataOutputStream(Channels.newOutputStream(client));
        // Length 1 covers only the type byte written next, and DataOutputStream writes the int
        // big-endian, which is the same framing the accepting side reads back with readInt.
        out.writeInt(1);
        out.writeByte(SSH_AGENTC_REQUEST_IDENTITIES);
        out.flush();
        DataInputStream in = new DataInputStream(Channels.newInputStream(client));
        byte[] message = new byte[in.readInt()];
        in.readFully(message);
        return message;
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });

    // accept returns once the asynchronous client has connected, and try-with-resources closes the
    // streams after the answer has been checked.
    try (Streams streams = ipc.accept()) {
      DataInputStream in = new DataInputStream(streams.getInputStream());
      byte[] request = new byte[in.readInt()];
      in.readFully(request);
      assertArrayEquals(new byte[]{SSH_AGENTC_REQUEST_IDENTITIES}, request);
      DataOutputStream out = new DataOutputStream(streams.getOutputStream());
      // Length 5 is one type byte plus the four-byte int 0 written after it, so the client reads
      // exactly those five bytes: the answer type and a zero count.
      out.writeInt(5);
      out.writeByte(SSH_AGENT_IDENTITIES_ANSWER);
      out.writeInt(0);
      out.flush();
      // answer.get blocks until the client has read the whole reply, so the comparison sees the
      // complete message.
      assertArrayEquals(new byte[]{SSH_AGENT_IDENTITIES_ANSWER, 0, 0, 0, 0}, answer.get());
    }

    // the requester is this test's JVM: its pid where the JDK can read the peer's credentials (JDK 23+), else none; never ssh
    SshRequesterProcessInfo requester = ipc.getRequesterProcessInfo();
    assertTrue(requester.getPid() == ProcessHandle.current().pid() || requester.getPid() == -1, requester.toString());
    assertFalse(requester.isSshProcess());

    ipc.close();
    assertFalse(ipc.isOpen());
    // The socket file is gone only after close and then cleanup, which is the order the endpoint
    // is torn down in.
    ipc.cleanup();
    assertFalse(Files.exists(socket));
  }
}
