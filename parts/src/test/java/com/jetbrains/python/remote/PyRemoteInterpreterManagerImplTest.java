/*
 * Runs the remote interpreters' manager against a real sshd on loopback, skipping a test with a
 * reason when the port does not answer. Two helpers are shared by the tests: one builds SSH
 * interpreter data that differs only in its password, and one maps the project's base folder to a
 * remote folder through the project's mapping settings. Each test first starts a project in a
 * temporary folder. The manager then takes that project together with the data and its mappings,
 * and it resolves the interpreter, the script path and the working folder on the host. Tests that
 * touch the host write their scripts below /tmp with readable permissions and delete them
 * afterwards. The synchronizer test opens no connection check, so it runs without sshd.
 */
package com.jetbrains.python.remote;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.idea.Main;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.VagrantBasedCredentialsHolder;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * 044's remote interpreters' manager, registered as the application's PythonRemoteInterpreterManager: a script of the
 * project runs on an SSH interpreter (sshd on loopback, which .ci/run starts with the user wdtest; WD_SFTP_PORT sets
 * its port) in the remote folder the user mapped the project to, also from the start's run of a script on a remote SDK
 * of the SDK table; a bad password is reported; the synchronizer follows the connection type.
 */
class PyRemoteInterpreterManagerImplTest {
  /**
   * Falls back to 2222 when WD_SFTP_PORT is unset; a non-numeric value makes parseInt throw while
   * the class is being initialised, which fails every test in the class.
   */
  private static final int PORT = Integer.parseInt(System.getenv().getOrDefault("WD_SFTP_PORT", "2222"));

  /**
   * Interpreter data for the SSH_HOST connection type with a fixed host, port, user and
   * interpreter path. Only the password varies, so the bad-password test builds its data the same
   * way.
   */
  private static PyRemoteSdkAdditionalData sshInterpreter(String password) {
    RemoteCredentialsHolder ssh = new RemoteCredentialsHolder();
    ssh.setHost("localhost");
    ssh.setPort(PORT);
    ssh.setUserName("wdtest");
    ssh.setPassword(password);
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData();
    data.setCredentials(CredentialsType.SSH_HOST, ssh);
    data.setInterpreterPath("/usr/bin/python3");
    return data;
  }

  /**
   * The mapping is registered under the Python prefix plus this data's SDK id, so setupMappings
   * and the synchronizer see it only for that same data. Example: project base /x mapped to
   * /srv/app turns /x/pkg/a.py into /srv/app/pkg/a.py.
   */
  private static void mapProject(Project project, PyRemoteSdkAdditionalData data, String remoteFolder) {
    RemoteMappingsManager.Mappings mappings = new RemoteMappingsManager.Mappings();
    mappings.setServerId(PyRemoteInterpreterManagerImpl.PYTHON_PREFIX, data.getSdkId());
    mappings.setSettings(List.of(new PathMappingSettings.PathMapping(project.getBasePath(), remoteFolder)));
    RemoteMappingsManager.getInstance(project).setForServer(mappings);
  }

  /**
   * A 2-second connect probe; any failure (refused, timeout, unknown host) returns false, so the
   * caller's assumption marks the test as skipped instead of failed.
   */
  private static boolean listening() {
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress("localhost", PORT), 2000);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  @Test
  void runsAProjectScriptOnTheSshInterpreterInTheMappedFolder(@TempDir Path folder) throws Exception {
    assumeTrue(listening(), "no sshd on this machine (.ci/run starts one)");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    assertInstanceOf(PyRemoteInterpreterManagerImpl.class, manager);
    PyRemoteSdkAdditionalData data = sshInterpreter("wdtest");
    // Runs the interpreter on the host over SSH, so a working connection and interpreter are both
    // needed before anything else is checked.
    assertTrue(manager.getInterpreterVersion(project, data).startsWith("Python 3"));

    // the "remote" folder is on this machine: the project's script copied where the user mapped the project
    Path remote = Files.createDirectories(Path.of("/tmp", "remote-project-" + UUID.randomUUID(), "app"));
    // The script prints its working folder, its own path and its first argument, then exits with
    // 3, so the exit status shows that the remote status is passed back unchanged.
    String script = "import os, sys\nprint('in', os.getcwd(), 'running', __file__, sys.argv[1])\nsys.exit(3)\n";
    Files.writeString(Files.createDirectories(folder.resolve("app")).resolve("hello.py"), script);
    Files.writeString(remote.resolve("hello.py"), script);
    // The directories get rwxr-xr-x and the script gets rw-r--r--, so the SSH user can enter the
    // folders and read the file whichever local user wrote them.
    for (Path path : List.of(remote.getParent(), remote)) Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("rwxr-xr-x"));
    Files.setPosixFilePermissions(remote.resolve("hello.py"), PosixFilePermissions.fromString("rw-r--r--"));
    try {
      mapProject(project, data, remote.getParent().toString());
      // "two words" is one argument; the output check below expects it back whole, which shows it
      // was not split on its way through the remote command.
      GeneralCommandLine commandLine = new GeneralCommandLine("python", folder.resolve("app/hello.py").toString(), "two words");
      commandLine.setWorkDirectory(folder.resolve("app").toString());
      // setupMappings picks up the mapping registered just above, and startRemoteProcess uses it
      // to rewrite the local script path and working folder into their remote copies.
      PyRemoteProcessHandler handler = (PyRemoteProcessHandler)manager.startRemoteProcess(
        project, data.getRemoteSdkCredentials(project, false), commandLine, manager.setupMappings(project, data, null));
      // Reading stdout to its end blocks until the remote process closes its output, so waitFor
      // afterwards returns the final status.
      String output = new String(handler.getProcess().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      assertEquals(3, handler.getProcess().waitFor());
      assertTrue(output.contains("in " + remote + " running " + remote.resolve("hello.py") + " two words"), output);
      // The manager rewrites the command line it was given, replacing "python" with the SDK's
      // interpreter path.
      assertEquals("/usr/bin/python3", commandLine.getExePath());
    }
    finally {
      // The file goes first, then the directories from the inside out, because Files.delete fails
      // on a directory that is not empty.
      Files.delete(remote.resolve("hello.py"));
      Files.delete(remote);
      Files.delete(remote.getParent());
    }
  }

  @Test
  void theStartRunsAScriptOnARemoteSdkOfTheSdkTableWithItsKeyAndPathMappings(@TempDir Path folder, @TempDir Path config) throws Exception {
    // WD_SSH_KEY can point to another private key for the SSH user; without it a default path is
    // used.
    Path key = Path.of(System.getenv().getOrDefault("WD_SSH_KEY", "/var/lib/wdtest/id_ecdsa"));
    assumeTrue(listening() && Files.isReadable(key), "no sshd or no key of wdtest on this machine (.ci/run makes them)");
    Path remote = Files.createDirectories(Path.of("/tmp", "remote-project-" + UUID.randomUUID(), "app"));
    Path helpers = Path.of("/tmp", "helpers-" + UUID.randomUUID());
    String script = "import getpass, os\nprint('as', getpass.getuser(), 'in', os.getcwd(), 'running', __file__)\n";
    Files.writeString(Files.createDirectories(folder.resolve("app")).resolve("hello.py"), script);
    Files.writeString(remote.resolve("hello.py"), script);
    for (Path path : List.of(remote.getParent(), remote)) Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("rwxr-xr-x"));
    Files.setPosixFilePermissions(remote.resolve("hello.py"), PosixFilePermissions.fromString("rw-r--r--"));
    Files.writeString(Files.createDirectories(config.resolve("options")).resolve("jdk.table.xml"),
      "<application><component name=\"ProjectJdkTable\"><jdk version=\"2\"><name value=\"Remote Python\"/><type value=\"Python SDK\"/>" +
      "<homePath value=\"ssh://wdtest@localhost:" + PORT + "/usr/bin/python3\"/>" +
      "<additional HOST=\"localhost\" PORT=\"" + PORT + "\" USERNAME=\"wdtest\" PRIVATE_KEY_FILE=\"" + key + "\" INTERPRETER_PATH=\"/usr/bin/python3\" HELPERS_PATH=\"" + helpers + "\">" +
      "<PATH_MAPPINGS><mapping local-root=\"" + folder + "\" remote-root=\"" + remote.getParent() + "\"/></PATH_MAPPINGS>" +
      "</additional></jdk></component></application>");
    // Both properties are set before Main.start so that the start reads this config and picks the
    // SDK by its name. They are cleared in finally so later tests start with the defaults.
    System.setProperty("idea.config.path", config.toString());
    System.setProperty("python.interpreter", "Remote Python");
    try {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      // The run's console output goes into this buffer, and the assertions below search it for the
      // script's printed line.
      Project project = Main.start(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
      Main.runConfiguration(project, "app/hello.py", DefaultRunExecutor.EXECUTOR_ID);
      // the project's folder is mapped: the script and the working folder are the remote copies
      assertTrue(output.toString(StandardCharsets.UTF_8).contains("as wdtest in " + remote.getParent() + " running " + remote.resolve("hello.py")),
                 output.toString(StandardCharsets.UTF_8));
      // the run uploaded the helpers to the SDK's helpers folder first
      assertEquals(com.intellij.openapi.application.ApplicationInfo.getInstance().getBuild().asString(),
                   Files.readString(helpers.resolve("build.txt")));
    }
    finally {
      System.clearProperty("idea.config.path");
      System.clearProperty("python.interpreter");
      // rm -rf removes both trees whatever they contain, and waitFor makes the removal finish
      // before the test returns.
      new ProcessBuilder("rm", "-rf", remote.getParent().toString(), helpers.toString()).start().waitFor();
    }
  }

  @Test
  void reportsABadPassword(@TempDir Path folder) throws Exception {
    assumeTrue(listening(), "no sshd on this machine (.ci/run starts one)");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    PyRemoteSdkAdditionalData data = sshInterpreter("not-the-password");
    GeneralCommandLine commandLine = new GeneralCommandLine("python", "-c", "print(1)");
    // A wrong password makes both starting a process and asking for the version throw
    // RemoteSdkException rather than returning.
    assertThrows(RemoteSdkException.class, () -> manager.startRemoteProcess(
      project, data.getRemoteSdkCredentials(project, false), commandLine, manager.setupMappings(project, data, null)));
    assertThrows(RemoteSdkException.class, () -> manager.getInterpreterVersion(project, data));
  }

  @Test
  void theSynchronizerFollowsTheConnectionType(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    // An SDK without additional data has no connection type, so the manager returns no
    // synchronizer.
    ProjectJdkImpl sdk = new ProjectJdkImpl("remote", "/remote");
    assertNull(manager.getSynchronizer(sdk));

    PyRemoteSdkAdditionalData ssh = sshInterpreter("wdtest");
    sdk.setSdkAdditionalData(ssh);
    PyProjectSynchronizer synchronizer = manager.getSynchronizer(sdk);
    assertInstanceOf(PySshProjectSynchronizer.class, synchronizer);
    // Before any mapping exists for this data, a local path has no remote counterpart and maps to
    // null.
    assertNull(synchronizer.mapFilePath(project, PySyncDirection.LOCAL_TO_REMOTE, folder.resolve("a.py").toString()));
    mapProject(project, ssh, "/srv/app");
    assertEquals("/srv/app/pkg/a.py", synchronizer.mapFilePath(project, PySyncDirection.LOCAL_TO_REMOTE, folder + "/pkg/a.py"));
    assertEquals(folder + "/pkg/a.py", synchronizer.mapFilePath(project, PySyncDirection.REMOTE_TO_LOCAL, "/srv/app/pkg/a.py"));
    // /srv/application shares the characters of /srv/app but not the folder name, so it does not
    // match and maps to null.
    assertNull(synchronizer.mapFilePath(project, PySyncDirection.REMOTE_TO_LOCAL, "/srv/application/a.py"));
    // with no deployment for the project, nothing is synced
    AtomicReference<Boolean> synced = new AtomicReference<>();
    // The module's project has no deployment, and the callback receives FALSE.
    synchronizer.syncProject(ModuleManager.getInstance(project).getModules()[0], PySyncDirection.LOCAL_TO_REMOTE, synced::set);
    assertEquals(Boolean.FALSE, synced.get());

    PyRemoteSdkAdditionalData vagrant = new PyRemoteSdkAdditionalData();
    // Vagrant credentials with the project folder as the Vagrant folder and no machine name.
    vagrant.setCredentials(CredentialsType.VAGRANT, new VagrantBasedCredentialsHolder(folder.toString(), null));
    sdk.setSdkAdditionalData(vagrant);
    assertInstanceOf(PyVagrantProjectSynchronizer.class, manager.getSynchronizer(sdk));

    PyRemoteSdkAdditionalData other = new PyRemoteSdkAdditionalData();
    // An anonymous connection type the manager does not know still gets a non-null synchronizer.
    // That synchronizer reports a reason on the availability check and answers FALSE to a sync.
    other.setCredentials(new CredentialsType<Object>("Other") { }, new Object());
    sdk.setSdkAdditionalData(other);
    PyProjectSynchronizer unknown = manager.getSynchronizer(sdk);
    assertNotNull(unknown.checkSynchronizationAvailable(PySyncCheckOnly.INSTANCE));
    // Cleared so that the FALSE checked next comes from this sync and not from the earlier one.
    synced.set(null);
    unknown.syncProject(ModuleManager.getInstance(project).getModules()[0], PySyncDirection.LOCAL_TO_REMOTE, synced::set);
    assertEquals(Boolean.FALSE, synced.get());
  }
}
