/*
 * Starts the application, finds the host's extractor among the registered tool-window extractors,
 * and checks its mode and which windows it takes. Sessions are built inline, and only the
 * controller flag varies between them, so each check isolates one input: the window id, whose
 * letter case matters, or whether the session belongs to the controller. Of the cases tried, only
 * the Services window in a controller session is applicable.
 */
package com.jetbrains.rdserver.unattendedHost;

import com.intellij.codeWithMe.ClientId;
import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.client.ClientAppSession;
import com.intellij.openapi.client.ClientProjectSession;
import com.intellij.openapi.project.Project;
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode;
import com.intellij.ui.viewModel.extraction.ToolWindowViewModelExtractor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The unattended host's tool-window extractor as the start registers it: the controller gets the supported windows taken from the host. */
class UnattendedHostToolWindowProjectorStealingExtractorTest {
  /**
   * A minimal session with a null app session and the local client id, so the extractor's answer
   * depends only on the window id and the controller flag.
   */
  private static ClientProjectSession session(Project project, boolean controller) {
    return new ClientProjectSession() {
      @Override public Project getProject() { return project; }
      @Override public ClientAppSession getAppSession() { return null; }
      @Override public ClientId getClientId() { return ClientId.Companion.getLocalId(); }
      @Override public boolean isController() { return controller; }
    };
  }

  @Test
  void onlyTheControllerGetsTheSupportedToolWindows(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // The registry entries are scanned for the first one whose instance is this extractor;
    // orElseThrow fails the test if the start did not register it.
    ToolWindowViewModelExtractor extractor = Registry.entries("com.intellij.toolWindowViewModelExtractor").stream()
      .map(entry -> entry.instance).filter(UnattendedHostToolWindowProjectorStealingExtractor.class::isInstance)
      .map(ToolWindowViewModelExtractor.class::cast).findFirst().orElseThrow();

    assertEquals(ToolWindowExtractorMode.PROJECTOR_STEALING, extractor.getMode());
    assertTrue(extractor.isApplicable("Services", session(project, true)));
    // The same window id in lower case is refused, so the id is matched with its exact case.
    assertFalse(extractor.isApplicable("services", session(project, true)));
    assertFalse(extractor.isApplicable("Project", session(project, true)));
    assertFalse(extractor.isApplicable("Services", session(project, false)));
  }
}
