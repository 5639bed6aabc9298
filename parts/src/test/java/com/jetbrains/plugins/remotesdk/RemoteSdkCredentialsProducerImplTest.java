/*
 * Exercises the credentials producer with one connection type at a time. `producer` wraps a
 * connection and supplies a transformer that copies the host, port and user name into an
 * SdkCredentials. The IDE is started first with its output discarded. After that, each SDK kind
 * either returns its credentials or fails with an ExecutionException whose cause names the reason.
 */
package com.jetbrains.plugins.remotesdk;

import com.intellij.execution.ExecutionException;
import com.intellij.idea.Main;
import com.intellij.remote.DockerCredentialsHolder;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentialException;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.remote.WebDeploymentCredentialsHolder;
import com.intellij.ultimate.PluginVerifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 028's credentials producer: an SSH SDK's credentials come back through the transformer; a Docker SDK has none; a
 * Vagrant SDK without the host's Vagrant support, or without an instance folder, fails; a deployment-server SDK looks
 * the server up in the deployment settings, which the licence check refuses.
 */
class RemoteSdkCredentialsProducerImplTest {
  /** What the transformer makes of the credentials: a remote SDK's credentials holding the same values. */
  static final class SdkCredentials extends RemoteCredentialsHolder implements RemoteSdkCredentials {
  }

  /**
   * Only the host, port and user name reach the produced credentials.
   */
  private static RemoteSdkCredentialsProducerImpl<SdkCredentials> producer(Object connection) {
    RemoteConnectionCredentialsWrapper wrapper = new RemoteConnectionCredentialsWrapper();
    wrapper.setCredentials(connection);
    return new RemoteSdkCredentialsProducerImpl<>(credentials -> {
      SdkCredentials result = new SdkCredentials();
      result.setHost(credentials.getHost());
      result.setPort(credentials.getPort());
      result.setUserName(credentials.getUserName());
      return result;
    }, wrapper, true);
  }

  @Test
  void producesCredentialsByConnectionType(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    RemoteCredentialsHolder ssh = new RemoteCredentialsHolder();
    ssh.setHost("localhost");
    ssh.setPort(2222);
    ssh.setUserName("wdtest");
    RemoteSdkCredentialsProducerImpl<SdkCredentials> sshProducer = producer(ssh);
    SdkCredentials produced = sshProducer.getRemoteSdkCredentials(false);
    assertEquals("localhost", produced.getHost());
    assertEquals(2222, produced.getPort());
    assertEquals("wdtest", produced.getUserName());
    // The data key is the very connection object that was passed in.
    assertSame(ssh, sshProducer.getRemoteSdkDataKey());

    // For Docker, the failure arrives as the cause of an ExecutionException.
    ExecutionException docker = assertThrows(ExecutionException.class, () -> producer(new DockerCredentialsHolder()).getRemoteSdkCredentials(false));
    assertInstanceOf(UnsupportedOperationException.class, docker.getCause());

    // The temporary folder serves as the instance folder, and the second argument is null.
    ExecutionException vagrant = assertThrows(ExecutionException.class,
      () -> producer(new VagrantBasedCredentialsHolder(folder.toString(), null)).getRemoteSdkCredentials(false));
    assertInstanceOf(RemoteCredentialException.class, vagrant.getCause());
    // An empty instance folder fails with IllegalStateException instead of the Vagrant error.
    ExecutionException noFolder = assertThrows(ExecutionException.class,
      () -> producer(new VagrantBasedCredentialsHolder("", null)).getRemoteSdkCredentials(false));
    assertInstanceOf(IllegalStateException.class, noFolder.getCause());

    // The deployment lookup ends in the licence refusal.
    ExecutionException deployment = assertThrows(ExecutionException.class,
      () -> producer(new WebDeploymentCredentialsHolder("id", "server")).getRemoteSdkCredentials(false));
    assertInstanceOf(PluginVerifier.LicenceRefusedException.class, deployment.getCause());
  }
}
