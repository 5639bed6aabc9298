package com.jetbrains.python.remote;

import com.intellij.idea.Main;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jetbrains.python.sdk.PythonSdkUtil;
import com.jetbrains.python.sdk.skeletons.PySkeletonGenerator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * 004's skeleton generator of an SSH interpreter, made by its factory through the remote interpreters' manager, over the loopback
 * sshd that .ci/run starts (user wdtest; WD_SFTP_PORT sets its port): after the helpers are uploaded, the interpreter's sources are
 * listed, zipped on the host, copied down and unpacked into the SDK's local sources folder, each root below a folder of its own.
 */
class PyRemoteSkeletonGeneratorTest {
  private static final int PORT = Integer.parseInt(System.getenv().getOrDefault("WD_SFTP_PORT", "2222"));

  private static boolean listening() {
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress("localhost", PORT), 2000);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  /** A remote SDK on a virtualenv (no site packages: only the standard library is listed), helpers in a fresh folder. */
  private static Sdk sshSdk(Path venv, Path helpers) throws Exception {
    // wdtest makes the helpers folder beside the virtualenv
    Files.setPosixFilePermissions(Files.createDirectories(venv.getParent()), PosixFilePermissions.fromString("rwxrwxrwx"));
    assertEquals(0, new ProcessBuilder("/usr/bin/python3", "-m", "venv", "--without-pip", venv.toString()).inheritIO().start().waitFor());
    RemoteCredentialsHolder ssh = new RemoteCredentialsHolder();
    ssh.setHost("localhost");
    ssh.setPort(PORT);
    ssh.setUserName("wdtest");
    ssh.setPassword("wdtest");
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData();
    data.setCredentials(CredentialsType.SSH_HOST, ssh);
    data.setInterpreterPath(venv.resolve("bin/python3").toString());
    data.setHelpersPath(helpers.toString());
    return new Sdk() {
      @Override public String getName() { return "Remote venv"; }
      @Override public String getHomePath() { return "ssh://wdtest@localhost:" + PORT + venv.resolve("bin/python3"); }
      @Override public SdkAdditionalData getSdkAdditionalData() { return data; }
    };
  }

  private static String stdlib(Path venv) throws Exception {
    return new String(new ProcessBuilder(venv.resolve("bin/python3").toString(), "-c", "import os; print(os.path.dirname(os.__file__))")
                        .start().getInputStream().readAllBytes()).trim();
  }

  /** An SDK's skeletons updated outside a project (the SDK table's): the helpers go up over SFTP and the sources come down. */
  @Test
  @Timeout(180)
  void copiesTheSourcesOfAnSshInterpreterDown(@TempDir Path folder) throws Exception {
    assumeTrue(listening(), "no sshd on this machine (.ci/run starts one)");
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Path remote = Path.of("/tmp", "skeletons-" + UUID.randomUUID());
    Sdk sdk = sshSdk(remote.resolve("venv"), remote.resolve("helpers"));
    File local = new File(PythonSdkUtil.getRemoteSourcesLocalPath(sdk.getHomePath()));
    try {
      PySkeletonGenerator generator = PythonRemoteInterpreterManager.getInstance()
        .createRemoteSkeletonGenerator(null, null, sdk, folder.resolve("skeletons").toString());
      assertInstanceOf(PyRemoteSkeletonGenerator.class, generator);
      // as the host's skeleton update runs it: under a progress indicator
      ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
        generator.prepare();
        generator.refreshGeneratedSkeletons();
      }, "Updating skeletons", false, null);

      // the standard library's root (the same folder on this machine) is copied below a folder named after it, through one zip
      String stdlib = stdlib(remote.resolve("venv"));
      File decoder = new File(local, stdlib.hashCode() + "/json/decoder.py");
      assertTrue(decoder.isFile(), decoder + " missing");
      assertEquals(Files.readString(Path.of(stdlib, "json/decoder.py")), Files.readString(decoder.toPath()));
      assertTrue(new File(local, "sources.zip").isFile(), "the sources come down as one archive");
    }
    finally {
      FileUtil.delete(local);
      new ProcessBuilder("rm", "-rf", remote.toString()).start().waitFor();
    }
  }

  /** In a project the sources come down too, and the sources the run listed stay protected from deletion in the skeletons folder. */
  @Test
  @Timeout(180)
  void inAProjectTheListedSourcesAreKeptFromDeletion(@TempDir Path folder) throws Exception {
    assumeTrue(listening(), "no sshd on this machine (.ci/run starts one)");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Path remote = Path.of("/tmp", "skeletons-" + UUID.randomUUID());
    Sdk sdk = sshSdk(remote.resolve("venv"), remote.resolve("helpers"));
    File local = new File(PythonSdkUtil.getRemoteSourcesLocalPath(sdk.getHomePath()));
    try {
      Path skeletons = folder.resolve("skeletons");
      PySkeletonGenerator generator = PythonRemoteInterpreterManager.getInstance()
        .createRemoteSkeletonGenerator(project, null, sdk, skeletons.toString());
      ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
        generator.prepare();
        generator.refreshGeneratedSkeletons();
      }, "Updating skeletons", false, project);
      assertTrue(new File(local, stdlib(remote.resolve("venv")).hashCode() + "/json/decoder.py").isFile());

      File listed = Files.createDirectories(skeletons.resolve("json")).resolve("decoder.py").toFile();
      File other = skeletons.resolve("json/other.py").toFile();
      assertTrue((listed.exists() || listed.createNewFile()) && other.createNewFile());
      assertFalse(generator.deleteOrLog(listed));
      assertTrue(listed.exists());
      assertTrue(generator.deleteOrLog(other));
      assertFalse(other.exists());
    }
    finally {
      FileUtil.delete(local);
      new ProcessBuilder("rm", "-rf", remote.toString()).start().waitFor();
    }
  }

  @Test
  void withoutTheHelpersOnTheHostNothingIsListedNorCopied(@TempDir Path folder) throws Exception {
    assumeTrue(listening(), "no sshd on this machine (.ci/run starts one)");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Path remote = Path.of("/tmp", "skeletons-" + UUID.randomUUID());
    Sdk sdk = sshSdk(remote.resolve("venv"), remote.resolve("helpers"));
    File local = new File(PythonSdkUtil.getRemoteSourcesLocalPath(sdk.getHomePath()));
    try {
      // no prepare(): the generator helper is not on the host, its run prints nothing, the SDK is reported as invalid and logged
      PySkeletonGenerator generator = PythonRemoteInterpreterManager.getInstance()
        .createRemoteSkeletonGenerator(project, null, sdk, folder.resolve("skeletons").toString());
      ProgressManager.getInstance().runProcessWithProgressSynchronously(generator::refreshGeneratedSkeletons, "Updating skeletons", false, project);
      assertFalse(local.exists());
    }
    finally {
      new ProcessBuilder("rm", "-rf", remote.toString()).start().waitFor();
    }
  }
}
