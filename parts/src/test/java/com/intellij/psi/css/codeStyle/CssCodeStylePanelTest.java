/*
 * Starts the application on an empty temporary folder, runs the "settings" command for the CSS
 * code style page, and reads the printed component dump. The test expects both labels under their
 * message keys and exactly two combo boxes.
 */
package com.intellij.psi.css.codeStyle;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class CssCodeStylePanelTest {
  /** The registered CSS code style page opens from the start with its labels (from messages/CssBundle) and its two choices. */
  @Test
  void theCodeStylePageOpensWithItsTwoChoices(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"settings", "preferences.sourceCode.CSS"});
    String printed = output.toString();
    assertTrue(printed.contains("JLabel \"css.code.style.braces.placement\""), printed);
    assertTrue(printed.contains("JLabel \"css.code.style.align.value\""), printed);
    // The trailing newline makes each match a whole dump line. A split with limit -1 keeps
    // trailing empty pieces, so the piece count minus one equals the match count even when the
    // text ends with a match.
    assertEquals(2, printed.split("javax.swing.JComboBox\n", -1).length - 1, printed);
  }
}
