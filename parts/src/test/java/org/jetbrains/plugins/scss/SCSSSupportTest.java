package org.jetbrains.plugins.scss;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class SCSSSupportTest {
  static String open(Path folder, String name, String text) throws Exception {
    Files.writeString(folder.resolve(name), text);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", name});
    return output.toString();
  }

  @Test
  void opensScssFileWithVariablesMixinsAndControlDirectives(@TempDir Path folder) throws Exception {
    String printed = open(folder, "x.scss", "$b: 1px;\n@mixin m($w) { width: $w; }\n.a { margin: $b * 2; @include m(3px); @warn \"w\"; }\n");
    assertTrue(printed.contains("file x.scss: file type SCSS, language SCSS"), printed);
    assertTrue(printed.contains("SCSS_VARIABLE_DECLARATION SCSSVariableDeclarationImpl"), printed);
    assertTrue(printed.contains("SCSS_MIXIN_DECLARATION SCSSMixinDeclarationImpl"), printed);
    assertTrue(printed.contains("SCSS_INCLUDE SCSSIncludeImpl"), printed);
    assertTrue(printed.contains("SCSS_OPERATION SCSSOperationImpl"), printed);
    assertTrue(printed.contains("SCSS_WARN_STATEMENT SCSSWarnStatementImpl"), printed);
    assertFalse(printed.contains("ERROR: "), printed);
  }
}
