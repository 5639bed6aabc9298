package com.intellij.rd.platform.customization.splitMode;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBarWidgetFactory;
import com.intellij.rd.platform.customization.SplitModeCustomization;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The Enter Split Mode widget: offered in internal mode only, and not to a frontend the backend started. */
class EnterSplitModeWidgetFactoryTest {
  @AfterEach
  void leaveInternalMode() {
    System.clearProperty("idea.is.internal");
  }

  @Test
  void offeredOnlyInInternalModeAndNotInAFrontendStartedByTheBackend(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    StatusBarWidgetFactory factory = (StatusBarWidgetFactory)Registry.extensions("com.intellij.statusBarWidgetFactory").stream()
      .filter(EnterSplitModeWidgetFactory.class::isInstance).findFirst().orElseThrow();
    assertEquals("EnterSplitModeWidget", factory.getId());
    assertFalse(factory.isAvailable(project));

    System.setProperty("idea.is.internal", "true");
    assertTrue(factory.isAvailable(project));
    // a restart is not supported here: entering split mode leaves the application running
    EnterSplitModeManager.INSTANCE.runAppInSplitMode(project);

    SplitModeCustomization.Companion.getInstance().setFrontendStartedFromBackend(true);
    assertFalse(factory.isAvailable(project));
  }
}
