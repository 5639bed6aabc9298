package com.jetbrains.thinclient.welcomeScreen;

import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.wm.ex.WelcomeScreenProjectProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The thin client's welcome-screen project: only a project whose backend's solution names a welcome-screen project is one. */
class FrontendWelcomeScreenProjectProviderTest {
  /** The registered provider asks the project's backend; a project with no backend session is no welcome-screen project. */
  @Test
  void aProjectWithoutABackendIsNoWelcomeScreenProject(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    assertTrue(ExtensionPointName.<WelcomeScreenProjectProvider>create("com.intellij.welcomeScreenProjectProvider").getExtensionList()
                 .stream().anyMatch(p -> p instanceof FrontendWelcomeScreenProjectProvider));
    Project project = ProjectManager.getInstance().getOpenProjects()[0];
    assertFalse(WelcomeScreenProjectProvider.isWelcomeScreenProject(project));
  }
}
