/*
 * Calls the registered Enter handler's preprocessEnter on three templates with the caret just
 * after the first %}, passing a default Enter action that only records its calls. A block pair on
 * one line yields DefaultForceIndent. An if tag followed by endblock, and a pair already split by
 * a line break, both yield Continue. The recorded list shows the default action ran exactly once
 * across the three calls.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Enter in a Django template, through the registered Enter handler: between a tag pair on one line the break gets its indent. */
class EnterBetweenDjangoTagsHandlerTest {
  @Test
  void forcesTheIndentOnlyBetweenAPairOnOneLine(@TempDir Path folder) throws Exception {
    String[] templates = {"{% block b %}{% endblock %}", "{% if a %}{% endblock %}", "{% block b %}\n{% endblock %}"};
    for (int i = 0; i < templates.length; i++) Files.writeString(folder.resolve("page" + i + ".html"), templates[i]);
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    EnterBetweenDjangoTagsHandler handler = (EnterBetweenDjangoTagsHandler)Registry.entries("com.intellij.enterHandlerDelegate").stream()
      .filter(entry -> entry.instance instanceof EnterBetweenDjangoTagsHandler).findFirst().orElseThrow().instance;

    List<String> enters = new ArrayList<>();
    // Records each call the handler makes to the default Enter action.
    EditorActionHandler defaultEnter = new EditorActionHandler() {
      @Override
      public void execute(Editor editor, DataContext dataContext) {
        enters.add("enter");
      }
    };
    List<EnterHandlerDelegate.Result> results = new ArrayList<>();
    for (int i = 0; i < templates.length; i++) {
      PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("page" + i + ".html").toString()));
      // indexOf("}") + 1 is just after the first tag, for example 13 in {% block b %}{% endblock
      // %}, between the two tags.
      int caret = templates[i].indexOf("}") + 1;
      // Fresh caret and offset refs are created for each call, and the editor and data context are
      // null.
      results.add(handler.preprocessEnter(file, null, Ref.create(caret), Ref.create(0), null, defaultEnter));
    }
    // a pair on one line; no pair; a pair with the line already broken
    assertEquals(List.of(EnterHandlerDelegate.Result.DefaultForceIndent, EnterHandlerDelegate.Result.Continue,
                         EnterHandlerDelegate.Result.Continue), results);
    assertEquals(List.of("enter"), enters);
  }
}
