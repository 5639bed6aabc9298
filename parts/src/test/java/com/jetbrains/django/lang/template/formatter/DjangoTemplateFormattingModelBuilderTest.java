/*
 * Checks the formatter two ways. The first runs the open command, whose printed reformatted copy
 * shows the spacing inside tags. The second builds the model from the registered builder and walks
 * its block tree. The tree test maps each block's range back to the template text through the text
 * helper, checking how an if pair with an else and a nested for pair are split and indented.
 */
package com.jetbrains.django.lang.template.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Indent;
import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The Django template formatter, as registered for the template language. */
class DjangoTemplateFormattingModelBuilderTest {
  @Test
  void openPrintsACopyWithOneSpaceInsideEachTagAndTheMarkupKept(@TempDir Path folder) throws Exception {
    // Tag names here have no space, two spaces or three spaces around them. The expected copy has
    // exactly one on each side, with the HTML and variable lines unchanged.
    Files.writeString(folder.resolve("page.html"), "<ul>\n{%if  user%}\n{{ user.name }}\n{%   else   %}\n<li>none</li>\n{% endif%}\n</ul>\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"open", "page.html"});
    String printed = output.toString();
    assertTrue(printed.contains("reformatted:"), printed);
    // The extracted text runs from just after the reformatted: line to the end of the output, so
    // it ends with a newline beyond the file's own.
    assertEquals("<ul>\n{% if user %}\n{{ user.name }}\n{% else %}\n<li>none</li>\n{% endif %}\n</ul>\n\n",
                 printed.substring(printed.indexOf("reformatted:") + "reformatted:\n".length()));
  }

  @Test
  void theBlocksBetweenAPairOfTagsAndItsElseAreIndentedAndANestedPairIsBalancedInsideThem(@TempDir Path folder) throws Exception {
    String text = "{% if a %}{{ x }}{% for i in l %}{{ i }}{% endfor %}{% else %}{{ y }}{% endif %}{{ z }}";
    Files.writeString(folder.resolve("page.html"), text);
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    FormattingModelBuilder builder = (FormattingModelBuilder)Registry.entries("com.intellij.lang.formatter").stream()
      .filter(entry -> entry.instance instanceof DjangoTemplateFormattingModelBuilder).findFirst().orElseThrow().instance;
    PsiFile page = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("page.html").toString()));

    List<Block> top = builder.createModel(page, new CodeStyleSettings()).getRootBlock().getSubBlocks();
    // At top level the whole if pair is one block and the trailing {{ z }} is another.
    assertEquals(List.of(text.substring(0, text.indexOf("{{ z")), "{{ z }}"), top.stream().map(block -> text(text, block)).toList());
    DjangoTagBlock ifBlock = (DjangoTagBlock)top.get(0);
    assertEquals("{% if a %}", text(text, ifBlock.getOpenTag()));
    assertEquals("{% endif %}", text(text, ifBlock.getCloseTag()));
    List<Block> ifChildren = ifBlock.getSubBlocks();
    // The if block's children are its open tag, the body before else, the else tag, the body after
    // it and the close tag. The nested for pair stays inside the first body.
    assertEquals(List.of("{% if a %}", "{{ x }}{% for i in l %}{{ i }}{% endfor %}", "{% else %}", "{{ y }}", "{% endif %}"),
                 ifChildren.stream().map(block -> text(text, block)).toList());
    // Only the two bodies, at positions 1 and 3, are checked for a normal indent.
    assertSame(Indent.getNormalIndent(), ifChildren.get(1).getIndent());
    assertSame(Indent.getNormalIndent(), ifChildren.get(3).getIndent());
    List<Block> inner = ifChildren.get(1).getSubBlocks();
    // The for pair is the last child of the first body.
    DjangoTagBlock forBlock = (DjangoTagBlock)inner.get(inner.size() - 1);
    assertEquals(List.of("{% for i in l %}", "{{ i }}", "{% endfor %}"), forBlock.getSubBlocks().stream().map(block -> text(text, block)).toList());
    assertSame(Indent.getNormalIndent(), forBlock.getSubBlocks().get(1).getIndent());
  }

  private static String text(String text, Block block) {
    // The block's range is cut from the original string, which matches because the file was
    // written from that same text.
    return block.getTextRange().substring(text);
  }
}
