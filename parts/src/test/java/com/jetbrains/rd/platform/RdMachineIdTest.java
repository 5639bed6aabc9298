/*
 * Checks the local machine id. Two calls return the same id, and the file under the common data
 * path holds exactly that id. An id supplied through the minted-id property is trimmed and taken
 * only while no file holds an id yet. The common data path property is redirected to a temporary
 * folder and restored afterwards.
 */
package com.jetbrains.rd.platform;

import com.intellij.idea.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The machine id: made once, then read back the same by every later run. */
class RdMachineIdTest {
  @Test
  void theMachineIdStaysTheSameAcrossTwoRuns(@TempDir Path folder, @TempDir Path commonData) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Main.start(folder, new PrintStream(output, true));
    assertTrue(output.toString().contains("part 027_com:"), output.toString());

    String old = System.getProperty("idea.common.data.path");
    System.setProperty("idea.common.data.path", commonData.toString());
    try {
      String first = RdMachineIdKtKt.getOrCreateLocalRdMachineId();
      String second = RdMachineIdKtKt.getOrCreateLocalRdMachineId();
      assertEquals(first, second);
      // The file content must equal the id exactly, with no trailing newline.
      assertEquals(first, Files.readString(commonData.resolve(RdMachineId.FILE_NAME)));
    }
    finally {
      if (old == null) System.clearProperty("idea.common.data.path"); else System.setProperty("idea.common.data.path", old);
    }
  }

  @Test
  void aMintedIdIsTakenOnlyWhileNoFileHoldsOne(@TempDir Path folder) {
    // The nested parent folder does not exist yet, so getOrCreate must create missing folders
    // before writing.
    Path file = folder.resolve("nested").resolve(RdMachineId.FILE_NAME);
    // The surrounding spaces are trimmed, as the expected "minted-id" shows.
    System.setProperty(RdMachineId.MINTED_MACHINE_ID_PROPERTY, " minted-id ");
    try {
      assertEquals("minted-id", new RdMachineId(file, NoopRdMachineIdLegacyStorage.INSTANCE).getOrCreate());
      System.setProperty(RdMachineId.MINTED_MACHINE_ID_PROPERTY, "another-id");
      // A second instance with a different minted id still returns the first id, which it reads
      // from the file written by the first instance.
      assertEquals("minted-id", new RdMachineId(file, NoopRdMachineIdLegacyStorage.INSTANCE).getOrCreate());
    }
    finally {
      // Cleared so that later tests do not pick up a minted id.
      System.clearProperty(RdMachineId.MINTED_MACHINE_ID_PROPERTY);
    }
  }
}
