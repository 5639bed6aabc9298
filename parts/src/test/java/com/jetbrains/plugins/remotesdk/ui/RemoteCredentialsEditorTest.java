/*
 * Loads credentials into RemoteCredentialsEditor with resetFrom and reads them back into a
 * separate holder with applyTo. Password credentials go through first. Key-pair credentials
 * follow, pointing at freshly generated RSA key files, one unencrypted and one locked with a
 * passphrase. Whether the editor asks for a passphrase is read from the visible password fields
 * found in its component tree.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.idea.Main;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import java.awt.Component;
import java.awt.Container;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** 028's SSH credentials editor: the fields from and back to the credentials, and the key file probed for a passphrase. */
class RemoteCredentialsEditorTest {
  /**
   * A depth-first walk of the Swing tree that adds each JPasswordField to found and returns that
   * same list. Because a JPasswordField is also a Container, its own children are walked as well.
   */
  private static List<JPasswordField> passwordFields(Component component, List<JPasswordField> found) {
    if (component instanceof JPasswordField field) found.add(field);
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) passwordFields(child, found);
    }
    return found;
  }

  /**
   * Writes a new 2048-bit RSA key through JSch into folder under name and returns the file's path.
   * The key is unencrypted when passphrase is null; otherwise it is encrypted with the passphrase
   * bytes in the platform charset.
   */
  private static String key(Path folder, String name, String passphrase) throws Exception {
    KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
    String file = folder.resolve(name).toString();
    if (passphrase == null) pair.writePrivateKey(file);
    else pair.writePrivateKey(file, passphrase.getBytes());
    return file;
  }

  @Test
  void editsCredentialsAndProbesTheKeyForAPassphrase(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    RemoteCredentialsEditor editor = new RemoteCredentialsEditor();
    JComponent component = editor.getComponent();

    RemoteCredentialsHolder password = new RemoteCredentialsHolder();
    password.setHost("localhost");
    password.setPort(2222);
    // The spaces around the name are kept here so the applied value can show that they were
    // trimmed.
    password.setUserName(" wdtest ");
    password.setPassword("wdtest");
    password.setStorePassword(true);
    editor.resetFrom(password);
    RemoteCredentialsHolder applied = new RemoteCredentialsHolder();
    editor.applyTo(applied);
    assertEquals("localhost", applied.getHost());
    assertEquals(2222, applied.getPort());
    assertEquals("wdtest", applied.getUserName(), "the user name is trimmed");
    assertFalse(applied.isUseKeyPair());
    assertEquals("wdtest", applied.getPassword());
    assertTrue(applied.isStorePassword());
    assertNull(applied.getPrivateKeyFile());

    RemoteCredentialsHolder keyPair = new RemoteCredentialsHolder();
    keyPair.setHost("localhost");
    keyPair.setPort(22);
    keyPair.setUserName("wdtest");
    keyPair.setUseKeyPair(true);
    keyPair.setPrivateKeyFile(key(folder, "plain", null));
    editor.resetFrom(keyPair);
    // The fields are gathered once, and both checks below filter this same list, reading each
    // field's visible and enabled state after the latest resetFrom.
    List<JPasswordField> fields = passwordFields(component, new ArrayList<>());
    assertTrue(fields.stream().filter(Component::isVisible).noneMatch(Component::isEnabled), "a key without a passphrase needs none");
    keyPair.setPrivateKeyFile(key(folder, "locked", "secret"));
    keyPair.setPassphrase("secret");
    editor.resetFrom(keyPair);
    assertTrue(fields.stream().filter(Component::isVisible).anyMatch(Component::isEnabled), "an encrypted key asks for its passphrase");
    // applyTo writes into the holder already filled from the password credentials, so the null
    // password below shows that key-pair mode clears it.
    editor.applyTo(applied);
    assertTrue(applied.isUseKeyPair());
    assertNull(applied.getPassword());
    assertEquals("secret", applied.getPassphrase());
    assertEquals(keyPair.getPrivateKeyFile(), applied.getPrivateKeyFile());
  }
}
