/*
 * Checks the rd project id of a started project. There is none at first; the first getOrCreate
 * makes one, prefixed by the machine id and a colon, and later calls return the same id. Lookups
 * by an equal id find the open project. Setting a different id moves the lookup to it, and the old
 * id no longer finds the project. The common data path property points at a temporary folder
 * during the test and is restored afterwards.
 */
package com.jetbrains.rd.platform;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.jetbrains.rd.ide.model.RdProjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The project's rd id on the project the start opens: made once on this machine, and the open project found by it. */
class ProjectUtilKtTest {
  @Test
  void theProjectKeepsItsIdAndIsFoundByIt(@TempDir Path folder, @TempDir Path commonData) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    String old = System.getProperty("idea.common.data.path");
    // Sends the machine id created below into the temporary folder.
    System.setProperty("idea.common.data.path", commonData.toString());
    try {
      assertNull(ProjectUtilKtKt.getRdProjectIdOrNull(project));
      RdProjectId id = ProjectUtilKtKt.getOrCreateLocalRdProjectId(project);
      assertEquals(id, ProjectUtilKtKt.getOrCreateLocalRdProjectId(project));
      assertTrue(id.getValue().startsWith(RdMachineIdKtKt.getOrCreateLocalRdMachineId() + ":"), id.getValue());
      assertSame(project, ProjectUtilKtKt.toProjectOrNull(id));
      // A new RdProjectId with the same value also finds the project, so the lookup goes by value.
      assertSame(project, ProjectUtilKtKt.toProjectOrThrow(new RdProjectId(id.getValue())));

      RdProjectId other = new RdProjectId("machine:other");
      assertNull(ProjectUtilKtKt.toProjectOrNull(other));
      // An id no open project carries gives null from toProjectOrNull and IllegalStateException
      // from toProjectOrThrow.
      assertThrows(IllegalStateException.class, () -> ProjectUtilKtKt.toProjectOrThrow(other));
      ProjectUtilKtKt.setRdProjectId(project, other);
      assertSame(project, ProjectUtilKtKt.toProjectOrNull(other));
      assertNull(ProjectUtilKtKt.toProjectOrNull(id));
    }
    finally {
      // Restores the previous value, or clears the property when none was set, since system
      // properties are shared by everything in the JVM.
      if (old == null) System.clearProperty("idea.common.data.path"); else System.setProperty("idea.common.data.path", old);
    }
  }
}
