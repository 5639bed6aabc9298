/*
 * Builds a log of versioned document edits and checks how the range shifter carries offsets from
 * an old version to the published state. insert and delete make single-offset changes that move
 * the document from version "from" to version "to". Ranges move by the text inserted before them
 * and stay put for edits after them. The second test expects no mapping, null for a range and -1
 * for a point, when the change after the given version is a reset or when the version is newer
 * than any recorded change.
 */
package com.jetbrains.rd.ide.document;

import com.intellij.idea.Main;
import com.intellij.openapi.util.TextRange;
import com.jetbrains.rd.ide.model.RdAbstractDocumentId;
import com.jetbrains.rd.ide.model.RdDocumentChange;
import com.jetbrains.rd.ide.model.RdDocumentVersion;
import com.jetbrains.rd.ide.model.RdResetDocumentChange;
import com.jetbrains.rd.ide.model.RdTextModificationKind;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The document change log and its range shifting across the edits made after a version. */
class DocumentLogRangeShifterTest {
  private static final RdAbstractDocumentId DOCUMENT = new RdAbstractDocumentId("src/main.py");

  /**
   * Both parts of the version derive from one int, so equal values give equal versions; for
   * example, 2 gives (2, 62).
   */
  private static RdDocumentVersion version(int value) {
    return new RdDocumentVersion(value, value * 31L);
  }

  /**
   * Start and end offsets are equal and the old text is empty; the last argument names the change
   * after its target version.
   */
  private static RdDocumentChange insert(int offset, String text, int from, int to) {
    return new RdDocumentChange(offset, offset, text, "", RdTextModificationKind.LeftSide, 100, null, false,
                                DOCUMENT, version(to), version(from), "change-" + to);
  }

  /**
   * Like insert, but the removed text goes in the old-text slot and the new text is empty.
   */
  private static RdDocumentChange delete(int offset, String text, int from, int to) {
    return new RdDocumentChange(offset, offset, "", text, RdTextModificationKind.LeftSide, 100, null, false,
                                DOCUMENT, version(to), version(from), "change-" + to);
  }

  @Test
  void aRangeMovesAcrossTheEditsMadeAfterItsVersion(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Main.start(folder, new PrintStream(output, true));
    // The startup output must contain the marker for part 027_com; the whole output is shown on
    // failure.
    assertTrue(output.toString().contains("part 027_com:"), output.toString());

    DocumentLog log = new DocumentLog(false);
    log.add(version(1), insert(0, "import os\n", 0, 1));
    log.add(version(2), insert(0, "# header\n", 1, 2));     // 9 characters before the range
    log.add(version(3), delete(30, "xy", 2, 3));             // after the range: it stays
    // Published after all adds, so the shifter built next sees all three changes.
    log.publish();
    DocumentLogRangeShifter shifter = new DocumentLogRangeShifter(log);

    // From version 1, only version 2's insert at offset 0 lies before the range, so 5..9 moves by
    // 9 to 14..18. Version 3's deletion at offset 30 lies beyond the range.
    assertEquals(new TextRange(14, 18), shifter.shiftRange(version(1), new TextRange(5, 9), false, false, false));
    // A single point follows the same rule: 5 + 9 = 14.
    assertEquals(14, shifter.shiftOnePoint(version(1), 5, false));
  }

  @Test
  void aResetOrAForgottenVersionShiftsNothing() {
    DocumentLog log = new DocumentLog(false);
    log.add(version(1), insert(0, "a", 0, 1));
    log.add(version(2), new RdResetDocumentChange("new text", DOCUMENT, version(2), version(1), "reset"));
    log.publish();
    DocumentLogRangeShifter shifter = new DocumentLogRangeShifter(log);
    // From version 1, the next change is a reset that replaces the whole text, so neither the
    // range nor the point has a position afterwards.
    assertNull(shifter.shiftRange(version(1), new TextRange(0, 1), false, false, false));
    assertEquals(-1, shifter.shiftOnePoint(version(1), 0, false));
    // a version newer than any recorded change
    assertNull(shifter.shiftRange(version(7), new TextRange(0, 1), false, false, false));
  }
}
