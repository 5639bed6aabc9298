/*
 * Exercises the Jupyter contents API through the plugin's file API on a real server. The token
 * test wraps the HTTP implementation in a tree-caching layer. It walks files through create,
 * write, read, list, rename and delete, checks each step against the served folder on disk, and
 * finally expects a 404 for a deleted file. The password test starts a server with a password and
 * no token and stores the plain password in the IDE's password safe under the server's URL. It
 * then expects a read to succeed with a handler that holds no token.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.CredentialStoreKt;
import com.intellij.credentialStore.Credentials;
import com.intellij.credentialStore.OneTimeString;
import com.intellij.idea.Main;
import com.intellij.ide.passwordSafe.PasswordSafe;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterServerProcess;
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler;
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession;
import org.jetbrains.plugins.notebooks.jupyter.connections.http.JupyterRestClientException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HttpSessionFileContentsApiTest {
  // the hash of "pw" as the notebook server keeps passwords
  private static final String PASSWORD_HASH = "argon2:$argon2id$v=19$m=10240,t=10,p=8$pazwOLW69uEGhlnbxJkXPw$ngYz8Nr8hlPDN/WxhEz/8g";

  @Test
  void writesReadsListsRenamesAndDeletesFilesOnAServerReachedWithAToken(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    try (JupyterServerProcess server = new JupyterServerProcess(folder, "secret-token", "")) {
      FileContentsApi api = new TreeCachingFileContentsApi(new HttpSessionFileContentsApi(
        HttpSession.Factory.create(connection(server.url, new JupyterNotebookAuthHandler("secret-token")))));

      api.createDirectory("data");
      // The path has a leading and a trailing slash, yet the file lands at data/a.txt. Disk is
      // checked only after the stream has closed.
      try (FileWriterOutputStream writer = api.fileWriter("/data/a.txt/")) {
        // "é" takes two bytes in UTF-8, so this writes 7 bytes.
        writer.write("héllo\n".getBytes(StandardCharsets.UTF_8));
      }
      assertEquals("héllo\n", Files.readString(folder.resolve("data/a.txt")));
      try (FileWriterOutputStream writer = api.fileWriter("data/b.bin")) {
        // 0xff is not valid UTF-8, so this checks that binary content comes back unchanged.
        writer.write(new byte[]{(byte)0xff, 0, 1});
      }
      assertArrayEquals(new byte[]{(byte)0xff, 0, 1}, Files.readAllBytes(folder.resolve("data/b.bin")));

      // The assertion relies on FileModel comparing its byte content, since arrays themselves
      // compare by identity.
      assertEquals(new FileModel("a.txt", "héllo\n".getBytes(StandardCharsets.UTF_8)), api.getFileNode("data/a.txt", true));
      DirectoryModel data = (DirectoryModel)api.getFileNode("data", true);
      // Names are sorted before comparing, so the server's listing order does not matter.
      assertEquals(List.of("a.txt", "b.bin"), data.getContent().stream().map(ContentsApiModel::getName).sorted().toList());

      api.rename("data/a.txt", "data/c.txt");
      assertTrue(Files.exists(folder.resolve("data/c.txt")));
      api.delete("data/c.txt");
      assertFalse(Files.exists(folder.resolve("data/c.txt")));
      // After the delete, reading through the caching layer must reach the server and fail with
      // its 404.
      JupyterRestClientException missing = assertThrows(JupyterRestClientException.class, () -> api.getFileNode("data/c.txt", true));
      assertEquals(404, missing.getCode());
    }
  }

  @Test
  void logsInWithTheRememberedPassword(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // The server gets an empty token and the hash as its password.
    try (JupyterServerProcess server = new JupyterServerProcess(folder, "", PASSWORD_HASH)) {
      Files.writeString(folder.resolve("n.txt"), "x");
      // The handler holds no token, so the password has to come from the password safe.
      JupyterConnectionParameters parameters = connection(server.url, new JupyterNotebookAuthHandler(null));
      // remembered in the password safe under the server's URL, as the login dialog does
      PasswordSafe.getInstance().set(new CredentialAttributes(CredentialStoreKt.generateServiceName("Jupyter Password or Token", server.url), null, null, false),
                                     new Credentials(null, new OneTimeString("pw")));
      // No caching layer here; one read is enough to show the login worked.
      FileContentsApi api = new HttpSessionFileContentsApi(HttpSession.Factory.create(parameters));
      assertEquals(new FileModel("n.txt", new byte[]{'x'}), api.getFileNode("n.txt", true));
    }
  }

  /**
   * Builds connection parameters in which only the URL and the auth handler vary; the three flags
   * are false and the last two values are null.
   */
  private static JupyterConnectionParameters connection(String url, JupyterNotebookAuthHandler authHandler) {
    return new JupyterConnectionParameters(url, false, false, false, authHandler, null, null);
  }
}
