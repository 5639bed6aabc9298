/*
 * Starts the application, fetches the lifetime service, and publishes the about-to-close event on
 * the application message bus, then reads whether the unattended lifetime is still alive. With the
 * remote development host property set, the lifetime ends; without it, the event leaves the
 * lifetime alive. The property is cleared after each test so host mode does not carry over.
 */
package com.jetbrains.rdserver.unattendedHost.connection;

import com.intellij.ide.AppLifecycleListener;
import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The unattended host's lifetime ends when the application is about to close, after the (absent) controller was told. */
class UnattendedHostLifetimeServiceTest {
  private static final Topic<AppLifecycleListener> APP_LIFECYCLE = Topic.create("AppLifecycleListener", AppLifecycleListener.class);

  @AfterEach
  void leaveHostMode() {
    System.clearProperty("idea.remote.dev.host");
  }

  private static UnattendedHostLifetimeService closeApplication(Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    UnattendedHostLifetimeService service = ApplicationManager.getApplication().getService(UnattendedHostLifetimeService.class);
    // The lifetime must be alive before closing, so a dead lifetime afterwards is caused by the
    // event.
    assertTrue(service.getUnattendedLifetime().isAlive());
    // syncPublisher delivers beforeAppWillBeClosed to subscribers before it returns, so the
    // caller's check sees the result at once.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(APP_LIFECYCLE).beforeAppWillBeClosed(false);
    return service;
  }

  @Test
  void onARemoteDevelopmentHostTheLifetimeEndsOnClosing(@TempDir Path folder) throws Exception {
    System.setProperty("idea.remote.dev.host", "true");
    assertFalse(closeApplication(folder).getUnattendedLifetime().isAlive());
  }

  @Test
  void elsewhereClosingLeavesItAlone(@TempDir Path folder) throws Exception {
    assertTrue(closeApplication(folder).getUnattendedLifetime().isAlive());
  }
}
