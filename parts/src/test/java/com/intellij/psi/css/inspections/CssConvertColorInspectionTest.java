package com.intellij.psi.css.inspections;

import com.intellij.idea.Main;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CssConvertColorInspectionTest {
  /** Opening a stylesheet from the start: a colour in rgb() form is offered as hex, a hex colour as rgb(); other terms are left alone. */
  @Test
  void colorsAreOfferedInTheOtherForm(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("x.css"), "a { color: rgb(1, 2, 3); background: #fff; margin: 2px }\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", "x.css"});
    String printed = output.toString();
    assertEquals(1, printed.split("CssConvertColorToHexInspection: ", -1).length - 1, printed);
    assertEquals(1, printed.split("CssConvertColorToRgbInspection: ", -1).length - 1, printed);
  }

  /** The colour of a term: short hex doubles each digit, rgb() takes numbers or percentages, and a component out of range gives none. */
  @Test
  void theColorOfATerm(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText(
      "y.css", CSSLanguage.INSTANCE, "a { color: #abc; color: rgb(100%, 0%, 50%); color: rgb(256, 0, 0); color: #a0b1c2 }");
    List<Color> colors = new ArrayList<>();
    for (CssDeclaration declaration : PsiTreeUtil.collectElementsOfType(file, CssDeclaration.class)) {
      colors.add(CssUtil.getColor(declaration.getValue().getFirstChild()));
    }
    assertEquals(4, colors.size(), colors.toString());
    assertEquals(new Color(0xaa, 0xbb, 0xcc), colors.get(0));
    assertEquals(new Color(255, 0, 128), colors.get(1));
    assertNull(colors.get(2));
    assertEquals("#a0b1c2", CssUtil.toHexColor(colors.get(3)));
  }
}
