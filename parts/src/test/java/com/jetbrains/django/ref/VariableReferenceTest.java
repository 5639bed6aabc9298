/*
 * Checks what template references resolve to. Each test writes one page into a temporary project
 * and reads the references section of the report that the start's open command prints. references
 * makes the project folder the module's template folder before opening, so include paths resolve
 * from the project root. It returns only the text from references: up to tokens:. Each expected
 * line gives the reference's offset range and text, its kind, and either the target's range, class
 * and text, or unresolved. One test instead reads completion variants through the PSI of the
 * opened file.
 */
package com.jetbrains.django.ref;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.idea.Main;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberNameImpl;
import com.jetbrains.python.templateLanguages.TemplatesService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Template variables resolve to the tags that declare them, template names to the files, as the start's open prints the references. */
class VariableReferenceTest {
  private static String references(Path folder, String text) throws Exception {
    Files.writeString(folder.resolve("page.html"), text);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // the module's template folder, as the Django facet's configurator sets it from the settings' TEMPLATE_DIRS
    TemplatesService.getInstance(ModuleManager.getInstance(project).getModules()[0]).setTemplateFolders(project.getBaseDir());
    Main.run(project, new String[]{"open", "page.html"});
    String printed = output.toString();
    // The slice ends at tokens:, the section that follows references in the report.
    return printed.substring(printed.indexOf("references:"), printed.indexOf("tokens:"));
  }

  @Test
  void aVariableResolvesToTheWithTagThatNamesIt(@TempDir Path folder) throws Exception {
    String printed = references(folder, "{% with total=items %}{% if total %}{% endif %}{% endwith %}");
    // total sits at 28-33 inside {% if total %}. It points at the with tag's named expression
    // total=items at 8-19.
    assertTrue(printed.contains("28-33 'total' VariableReference -> 8-19 DjangoNamedExpressionImpl 'total=items'"), printed);
  }

  @Test
  void aVariableOutsideTagsResolvesLikeOneInsideThem(@TempDir Path folder) throws Exception {
    String printed = references(folder, "{% with total=items %}{{ total }}{% endwith %}{{ total }}");
    // Inside the with block, {{ total }} at 25-30 resolves.
    assertTrue(printed.contains("25-30 'total' VariableReference -> 8-19 DjangoNamedExpressionImpl 'total=items'"), printed);
    // The same name at 49-54 comes after {% endwith %}, which ends at 45, so it does not resolve.
    assertTrue(printed.contains("49-54 'total' VariableReference -> unresolved"), printed);
  }

  @Test
  void forloopIsTypedByItsLoopSoItsMembersAreTheLoopAttributes(@TempDir Path folder) throws Exception {
    Path page = folder.resolve("page.html");
    Files.writeString(page, "{% for x in xs %}{{ forloop.counter }}{% endfor %}{{ forloop.counter }}");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(page.toString()));
    // Holds both forloop.counter member names. The test takes the first as the one inside the loop
    // and the second as the one after it.
    List<DjangoMemberNameImpl> members = new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, DjangoMemberNameImpl.class));
    List<String> inLoop = Arrays.stream(members.get(0).getReference().getVariants()).map(v -> ((LookupElement)v).getLookupString())
      .collect(Collectors.toList());
    assertTrue(inLoop.containsAll(List.of("counter", "counter0", "revcounter", "first", "last", "parentloop")), inLoop.toString());
    // Outside the loop, forloop has nothing typing it, so its member offers no variants at all.
    assertEquals(0, members.get(1).getReference().getVariants().length);
  }

  @Test
  void loopVariablesAreDeclaredOnlyUntilTheEndTag(@TempDir Path folder) throws Exception {
    String printed = references(folder, "{% for x in xs %}{% if x and forloop.first %}{% endif %}{% endfor %}{% if x %}{% endif %}");
    // x at 23-24 points at the loop variable's own element at 7-8, while forloop points at the for
    // tag itself.
    assertTrue(printed.contains("23-24 'x' VariableReference -> 7-8 DjangoVariableReferenceImpl 'x'"), printed);
    assertTrue(printed.contains("29-36 'forloop' VariableReference -> 3-14 DjangoForTag 'for x in xs'"), printed);
    // This x at 74-75 comes after {% endfor %}, so it is unresolved.
    assertTrue(printed.contains("74-75 'x' VariableReference -> unresolved"), printed);
  }

  @Test
  void theNearestDeclarationWins(@TempDir Path folder) throws Exception {
    String printed = references(folder, "{% with a=b %}{% with a=c %}{% if a %}{% endif %}{% endwith %}{% endwith %}");
    // There are two declarations, a=b at 8-11 and a=c at 22-25. The a at 34 picks the inner one.
    assertTrue(printed.contains("34-35 'a' VariableReference -> 22-25 DjangoNamedExpressionImpl 'a=c'"), printed);
    // A second project in a fresh subfolder, so its page and references are kept apart from the
    // first.
    printed = references(Files.createDirectories(folder.resolve("loops")), "{% for x in xs %}{% for y in x %}{{ forloop }}{% endfor %}{% endfor %}");
    // In nested loops, forloop at 36-43 points at the inner tag for y in x at 20-30, not the outer
    // loop.
    assertTrue(printed.contains("36-43 'forloop' VariableReference -> 20-30 DjangoForTag 'for y in x'"), printed);
  }

  @Test
  void aUrlTagsQuotedViewIsTheUrlNameWithoutItsQuotes(@TempDir Path folder) throws Exception {
    String printed = references(folder, "{% url 'home' 3 %}{% url home %}");
    // The quoted 'home' spans 7-13, but the url-name reference covers only 8-12, without the
    // quotes.
    assertTrue(printed.contains("8-12 'home' DjangoNamedUrlReference -> unresolved"), printed);
    // The unquoted home is read as a plain variable at 25-29.
    assertTrue(printed.contains("25-29 'home' VariableReference -> unresolved"), printed);
  }

  @Test
  void anIncludedTemplateResolvesInTheTemplateFolders(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("parts"));
    Files.writeString(folder.resolve("parts/nav.html"), "<p>nav</p>");
    String printed = references(folder, "{% include 'parts/nav.html' %}{% include 'none.html' %}");
    // The include path splits into one reference per segment. parts at 12-17 points to the folder.
    // nav.html at 18-26 points to the file, whose whole 10-character text is shown.
    assertTrue(printed.contains("12-17 'parts' TemplateFileReference -> directory parts"), printed);
    assertTrue(printed.contains("18-26 'nav.html' TemplateFileReference -> nav.html:0-10 DjangoTemplateFileImpl '<p>nav</p>'"), printed);
    assertTrue(printed.contains("'none.html' TemplateFileReference -> unresolved"), printed);
  }
}
