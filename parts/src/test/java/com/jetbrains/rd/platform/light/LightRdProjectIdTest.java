/*
 * Checks the light project id that LightRdProjectId.computeOrNull derives from a machine id and a
 * project folder. Its value starts with the machine id and a colon, it is written into
 * .idea/workspace.xml as a ProjectId component, and a second call returns an equal id. An existing
 * workspace keeps its other components and ends with a single ProjectId component, while a file
 * with a settings root gives null and is left unchanged.
 */
package com.jetbrains.rd.platform.light;

import com.intellij.idea.Main;
import com.jetbrains.rd.ide.model.RdProjectId;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The light project id: the machine id and the workspace id of the project folder, made once and then read back. */
class LightRdProjectIdTest {
  /**
   * Runs the suspend function to completion on the test thread, passing on the continuation the
   * lambda receives.
   */
  private static RdProjectId compute(Path project, String machineId) throws InterruptedException {
    return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                                  (scope, continuation) -> LightRdProjectId.INSTANCE.computeOrNull(project, machineId, continuation));
  }

  @Test
  void theProjectIdIsCreatedInTheWorkspaceFileAndStaysTheSame(@TempDir Path project) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Main.start(project, new PrintStream(output, true));
    assertTrue(output.toString().contains("part 027_com:"), output.toString());

    RdProjectId first = compute(project, "m1");
    assertNotNull(first);
    assertTrue(first.getValue().startsWith("m1:"), first.getValue());
    String workspace = Files.readString(project.resolve(".idea/workspace.xml"));
    assertTrue(workspace.contains("name=\"ProjectId\""), workspace);
    assertEquals(first, compute(project, "m1"));
  }

  @Test
  void anExistingWorkspaceGetsTheIdAndKeepsItsComponents(@TempDir Path project) throws Exception {
    Path workspace = project.resolve(".idea/workspace.xml");
    Files.createDirectories(workspace.getParent());
    Files.writeString(workspace, "<project version=\"4\"><component name=\"RunManager\"/><component name=\"ProjectId\" id=\" \"/></project>");
    RdProjectId id = compute(project, "m2");
    assertNotNull(id);
    String text = Files.readString(workspace);
    assertTrue(text.contains("RunManager"), text);
    // The -1 limit keeps trailing empty pieces, so pieces minus one counts occurrences: one
    // ProjectId gives two pieces.
    assertEquals(1, text.split("\"ProjectId\"", -1).length - 1, text);
    // The text after the machine id and its colon must be what the workspace file now stores.
    assertTrue(text.contains(id.getValue().substring("m2:".length())), text);
  }

  @Test
  void aFileOfAnotherKindIsLeftAlone(@TempDir Path project) throws Exception {
    Path workspace = project.resolve(".idea/workspace.xml");
    Files.createDirectories(workspace.getParent());
    Files.writeString(workspace, "<settings/>");
    assertNull(compute(project, "m3"));
    assertEquals("<settings/>", Files.readString(workspace));
    // For a .ipr path and a null first argument, the workspace file is the .iws of the same name
    // in the same folder.
    assertEquals(project.resolve("p.iws"), LightWorkspaceId.INSTANCE.workspaceFileFor(null, project.resolve("p.ipr")));
  }
}
