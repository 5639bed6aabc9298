/*
 * Checks the project's SSH terminal settings: the defaults, how the setters are stored in the
 * saved state, and what loading a saved state with unusable values gives. The charset is kept by
 * its canonical name and the connection type by its enum name. When the state is loaded back, an
 * unknown charset name falls back to the default charset, and the stored "VAGRANT" type comes back
 * as NONE.
 */
package com.jetbrains.python.remote.console;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.remotesdk.RemoteConnectionType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** 042's SSH terminal settings, a project service: saved by name, and what an unknown or missing name gives. */
class SshConsoleOptionsProviderTest {
  @Test
  void keepsTheTerminalSettingsByName(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    SshConsoleOptionsProvider options = SshConsoleOptionsProvider.getInstance(project);
    assertEquals(Charset.defaultCharset(), options.getCharset());
    assertEquals(RemoteConnectionType.NONE, options.getConnectionType(), "no default host: pick one on every launch");

    options.setCharset(StandardCharsets.ISO_8859_1);
    options.setConnectByDefaultType(RemoteConnectionType.DEPLOYMENT_SERVER);
    SshConsoleOptionsProvider.State saved = options.getState();
    assertEquals("ISO-8859-1", saved.myEncoding);
    assertEquals("DEPLOYMENT_SERVER", saved.myConnectionType);

    // A state as it might be read back from disk: a charset name no JVM knows and a connection
    // type name that loading does not keep.
    SshConsoleOptionsProvider.State stale = new SshConsoleOptionsProvider.State();
    stale.myEncoding = "no-such-charset";
    stale.myConnectionType = "VAGRANT";
    options.loadState(stale);
    assertEquals(Charset.defaultCharset(), options.getCharset());
    assertEquals(RemoteConnectionType.NONE, options.getConnectionType());
  }
}
