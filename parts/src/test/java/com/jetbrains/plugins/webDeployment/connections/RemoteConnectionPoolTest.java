/*
 * Exercises the file-transfer layer against FTP and SFTP servers on localhost. Each parameterized
 * test builds a server config with server() and skips itself through assumeTrue when listening()
 * cannot reach the port. It then starts the application in the temporary folder and opens a
 * connection from a new RemoteConnectionPool. The first test uploads a small site tree inside
 * executeServerOperation, renames and moves a file with RemoteMove, downloads content back and
 * deletes the remote folder. The second expects a wrong password to fail connection creation with
 * an error that PublishUtils reports as an authentication failure. context() supplies the
 * ExecutionContext that these operations call back into.
 */
package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.idea.Main;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.jetbrains.plugins.webDeployment.*;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import javax.swing.JPanel;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The transfer engine below the licence check (which refuses PublishConfig and the server list): the connection pool,
 * the streamed copy and the remote operations, against vsftpd and sshd on this machine (.ci/run starts them, with the
 * user wdtest; WD_FTP_PORT and WD_SFTP_PORT set their ports).
 */
class RemoteConnectionPoolTest {
  /**
   * Builds a localhost config for the user wdtest. The port comes from WD_FTP_PORT for FTP or
   * WD_SFTP_PORT otherwise, with 2121 or 2222 as the fallback; for example, SFTP with no variable
   * set gets 2222. A value that is not a number makes parseInt throw before any connection is
   * tried. The known-hosts file is placed inside the test's own temporary folder.
   */
  private static WebServerConfig server(AccessType type, String password, Path folder) {
    WebServerConfig server = new WebServerConfig(WebServerConfig.getNextId());
    server.setName("test " + type);
    FileTransferConfig config = server.getFileTransferConfig();
    config.setAccessType(type);
    config.setHost("localhost");
    config.setPort(Integer.parseInt(System.getenv().getOrDefault(type == AccessType.FTP ? "WD_FTP_PORT" : "WD_SFTP_PORT",
                                                                 type == AccessType.FTP ? "2121" : "2222")));
    config.setUserName("wdtest");
    config.setPassword(password, false);
    config.setKnownHostsFile(folder.resolve("known_hosts").toString());
    return server;
  }

  /**
   * Probes the port with a plain TCP connect and a 2000 ms timeout. Any exception, whether
   * refusal, unknown host or timeout, counts as not listening, and the callers turn that into a
   * skipped test rather than a failure. The try-with-resources closes the probe socket in every
   * case.
   */
  private static boolean listening(WebServerConfig server) {
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(server.getFileTransferConfig().getHost(), server.getFileTransferConfig().getPort()), 2000);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  /** What a transfer run gives its operations; these run on the server side (uploads) unless told otherwise. */
  private static ExecutionContext context(WebServerConfig server, boolean serverSide, List<FileName> affected) {
    // Most callbacks do nothing. getConfig, getProject and getProgressIndicator return null, so
    // the operations under test must not depend on them. findRemoteFile throws, so any use of it
    // fails the test. promptForOverwrite always answers true, so existing files are overwritten
    // without a prompt.
    return new ExecutionContext() {
      public PublishConfig getConfig() { return null; }
      public void incBytesTransmitted(long length) { }
      public void incCounter(String key) { }
      public void console(String s, ConsoleViewContentType type) { }
      public boolean isMultipleOperations() { return true; }
      public void showBalloon(String text, MessageType type) { }
      public boolean promptForOverwrite(FileObject destFile, FileObject sourceFile) { return true; }
      public boolean isServerSideModification() { return serverSide; }
      public boolean isTolerateSetPermissionsErrors() { return false; }
      public Project getProject() { return null; }
      public boolean isCancellable() { return true; }
      public DeploymentRevisionTracker getRevisionTracker() { return DeploymentRevisionTracker.DEAF; }
      // Runs the range check inside the transfer itself: a copy that reports a progress fraction
      // outside 0..1 fails the test at that moment.
      public void setCurrentFileFraction(double fraction) { assertTrue(fraction >= 0 && fraction <= 1); }
      public void setIgnoreOverwriting(boolean ignore) { }
      // Adds every reported root to the caller's list whatever the remote flag says; the move
      // check below only needs the list to be non-empty.
      public void addAffectedRoot(FileName fileName, boolean remote) { affected.add(fileName); }
      public ProgressIndicator getProgressIndicator() { return null; }
      public FileObject findRemoteFile(WebServerConfig.RemotePath path, boolean refresh) { throw new UnsupportedOperationException(); }
      public WebServerConfig getServer() { return server; }
      public void scheduleForSelection(WebServerConfig.RemotePath remotePath, Object requestor) { }
      public DeploymentMode getDeploymentMode() { return DeploymentMode.CUSTOM; }
    };
  }

  /**
   * Compares listings independently of the server's order: sort(null) uses natural String order,
   * so children style.css, index.html and js become [index.html, js, style.css].
   */
  private static List<String> names(FileObject folder) throws FileSystemException {
    List<String> names = new ArrayList<>();
    for (FileObject child : folder.getChildren()) names.add(child.getName().getBaseName());
    names.sort(null);
    return names;
  }

  @ParameterizedTest
  @EnumSource(value = AccessType.class, names = {"FTP", "SFTP"})
  void uploadsListsMovesDownloadsAndDeletesOnTheServer(AccessType type, @TempDir Path folder) throws Exception {
    WebServerConfig server = server(type, "wdtest", folder);
    assumeTrue(listening(server), "no " + type + " server on this machine (.ci/run starts one)");
    // Starts the application only after the assumption, so a skipped test never starts it; its
    // output is discarded.
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Path local = Files.createDirectories(folder.resolve("site"));
    Files.writeString(local.resolve("index.html"), "<p>index</p>");
    Files.writeString(local.resolve("style.css"), "p { color: red }");
    Files.createDirectories(local.resolve("js"));
    Files.writeString(local.resolve("js/app.js"), "alert(1)");

    // Takes a connection from a fresh pool; the finally block below must release it even when an
    // assertion fails.
    RemoteConnection connection = new RemoteConnectionPool(server, new JPanel(), "test", FileTransferConfig.Origin.Default).createConnection(null);
    try {
      // vsftpd shows the user's home as "/"; over SFTP the home is a folder of the server's tree
      String home = type == AccessType.FTP ? "/" : "/home/wdtest";
      // The random UUID gives each run its own folder, so leftovers from earlier runs on the same
      // account cannot clash with it.
      FileObject remote = server.findFile(connection.getFileSystem(), new WebServerConfig.RemotePath(home + "/site-" + UUID.randomUUID()));
      List<FileName> affected = new ArrayList<>();
      ExecutionContext upload = context(server, true, affected);
      // The cast selects the ThrowableRunnable overload. Because that runnable may only throw
      // FileSystemException, the IOException from copyContent is wrapped inside it.
      connection.executeServerOperation((com.intellij.util.ThrowableRunnable<FileSystemException>)() -> {
        // Creates the js folder before the copies, because js/app.js needs its parent folder to
        // exist.
        remote.resolveFile("js").createFolder();
        for (String name : new String[]{"index.html", "style.css", "js/app.js"}) {
          try {
            FileTransferUtil.copyContent(DeploymentPathUtils.getLocalFile(local.resolve(name).toString()), remote.resolveFile(name), upload);
          }
          catch (java.io.IOException e) {
            throw new FileSystemException(e);
          }
        }
      }, null);
      // refresh drops the FileObject's cached state so that the listing shows the uploaded
      // children.
      remote.refresh();
      assertEquals(List.of("index.html", "js", "style.css"), names(remote));
      assertEquals(FileType.FOLDER, remote.resolveFile("js").getType());

      // rename, then move into the folder, as the remote browser does
      FileObject renamed = remote.resolveFile("main.css");
      // Moves the file in two steps. The second move starts from the renamed object, so it only
      // works if the first move succeeded.
      new TransferOperation.RemoteMove(remote.resolveFile("style.css"), renamed, false).execute(upload);
      new TransferOperation.RemoteMove(renamed, remote.resolveFile("js/main.css"), false).execute(upload);
      remote.refresh();
      // js needs its own refresh because its listing is asserted separately from the parent's.
      remote.resolveFile("js").refresh();
      assertEquals(List.of("index.html", "js"), names(remote));
      assertEquals(List.of("app.js", "main.css"), names(remote.resolveFile("js")));
      assertFalse(affected.isEmpty());

      // download back
      Path back = Files.createDirectories(folder.resolve("back"));
      // Passing serverSide false makes this a download context. It gets a throwaway list because
      // its affected roots are not checked.
      ExecutionContext download = context(server, false, new ArrayList<>());
      FileTransferUtil.copyContent(remote.resolveFile("js/main.css"), DeploymentPathUtils.getLocalFile(back.resolve("main.css").toString()), download);
      assertEquals("p { color: red }", Files.readString(back.resolve("main.css")));
      assertArrayEquals("<p>index</p>".getBytes(), FileTransferUtil.getContent(remote.resolveFile("index.html"), null));

      // Deleting the whole test folder means the exists check below proves that its children are
      // gone as well.
      new TransferOperation.Delete(remote, true).execute(upload);
      remote.refresh();
      assertFalse(remote.exists());
    }
    finally {
      connection.release();
    }
  }

  @ParameterizedTest
  @EnumSource(value = AccessType.class, names = {"FTP", "SFTP"})
  void reportsAWrongPasswordAsAnAuthenticationFailure(AccessType type, @TempDir Path folder) throws Exception {
    // The wrong password still needs a listening server, otherwise the test is skipped rather than
    // failed.
    WebServerConfig server = server(type, "wrong", folder);
    assumeTrue(listening(server), "no " + type + " server on this machine (.ci/run starts one)");
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // createConnection itself is expected to throw, so there is no connection to release.
    FileSystemException e = assertThrows(FileSystemException.class, () ->
      new RemoteConnectionPool(server, new JPanel(), "test", FileTransferConfig.Origin.Default).createConnection(null));
    // If the check fails, the cause of the exception is shown as the failure message.
    assertTrue(PublishUtils.isAuthFail(e), String.valueOf(e.getCause()));
    assertFalse(PublishUtils.getMessage(e, false).isEmpty());
  }
}
