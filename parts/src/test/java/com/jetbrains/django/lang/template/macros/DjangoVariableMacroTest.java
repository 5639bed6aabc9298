/*
 * Finds the djangoVariable macro among the registered live-template macros and asks it for lookup
 * items at the start of <p>. That point follows a with block declaring total and a for loop over
 * x. The context supplies only the project, an editor over the file's document, and that offset.
 * The test expects exactly total, so the loop variable x is not offered there.
 */
package com.jetbrains.django.lang.template.macros;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.idea.Main;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The registered djangoVariable() macro offers the names the template's tags declare where the caret is. */
class DjangoVariableMacroTest {
  @Test
  void offersWithVariablesButNotTheVariablesOfALoopOutsideIt(@TempDir Path folder) throws Exception {
    String text = "{% with total=items %}{% endwith %}{% for x in xs %}{% endfor %}<p></p>";
    Path page = folder.resolve("page.html");
    Files.writeString(page, text);
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // The macro is matched by its name rather than by its class.
    Macro macro = ExtensionPointName.<Macro>create("com.intellij.liveTemplateMacro").getExtensionList().stream()
      .filter(m -> m.getName().equals("djangoVariable")).findFirst().orElseThrow();
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(page.toString()));
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // The context hands this editor to the macro, so it is created over the document of the file
    // under test.
    Editor editor = EditorFactory.getInstance().createEditor(document);
    ExpressionContext context = new ExpressionContext() {
      @Override public Project getProject() { return project; }
      @Override public Editor getEditor() { return editor; }
      // This offset is 64, the index of <p>, after both endwith and endfor.
      @Override public int getStartOffset() { return text.indexOf("<p>"); }
    };
    // The macro receives no arguments, only an empty Expression array.
    List<String> names = Arrays.stream(macro.calculateLookupItems(new Expression[0], context)).map(LookupElement::getLookupString)
      .collect(Collectors.toList());
    assertEquals(List.of("total"), names);
  }
}
