/*
 * Writes a three-line JavaScript file, starts the application, and takes the first registered
 * external annotator and the JSLint validation inspection from the registry. It feeds the
 * annotator linter lines of the form line^column^message and checks offsets, messages, severity
 * and fixes under JSHint, then under JSLint.
 */
package com.intellij.lang.javascript.jslint;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JSLintAnnotatorProxyTest {
  @Test
  void eachLinterResultBecomesAnAnnotationAtItsColumnCountingTabs(@TempDir Path folder) throws Exception {
    // Lines start at offsets 0, 10 and 17: 'var a = 1' is 9 characters plus a newline and the tab
    // line is 6 plus one, so 'x' sits at 17 and the text ends at 18.
    Files.writeString(folder.resolve("a.js"), "var a = 1\n\tfoo()\nx");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // get(0) assumes the JSLint proxy is the first registered external annotator.
    JSLintAnnotatorProxy annotator = (JSLintAnnotatorProxy)Registry.extensions("com.intellij.externalAnnotator").get(0);
    JSLintValidationInspection inspection = (JSLintValidationInspection)Registry.extensions("com.intellij.localInspection").stream()
      .filter(i -> i instanceof JSLintValidationInspection).findFirst().orElseThrow();
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("a.js").toString()));

    // The annotator follows the fields of the registered inspection instance, so changing
    // useJSHint and indent between calls switches its prefix and column counting.
    inspection.useJSHint = true;
    AnnotationHolder holder = new AnnotationHolder();
    // JSHint counts a tab as 4 columns: column 5 of line 2 is the 'f' after the tab; a column past a line's end is its last character
    annotator.apply(file, "1^10^Missing semicolon.\n2^5^x\n9^1^far", holder);
    List<Annotation> annotations = holder.getAnnotations();
    assertEquals(List.of(8, 11, 18), annotations.stream().map(Annotation::getStartOffset).toList());
    assertEquals("JSHint:Missing semicolon.", annotations.get(0).getMessage());
    assertEquals(HighlightSeverity.WARNING, annotations.get(0).getSeverity());
    assertEquals(1, annotations.get(0).getFixes().size());

    inspection.useJSHint = false;
    inspection.indent = 2;
    holder = new AnnotationHolder();
    annotator.apply(file, "2^3^y", holder);
    assertEquals("JSLint:y", holder.getAnnotations().get(0).getMessage());
    assertEquals(11, holder.getAnnotations().get(0).getStartOffset());
  }

  @Test
  void withoutTheLinterScriptsNothingIsReported(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    JSLintAnnotatorProxy annotator = (JSLintAnnotatorProxy)Registry.extensions("com.intellij.externalAnnotator").get(0);
    // A default inspection in a folder without the linter scripts makes doAnnotate return null.
    assertNull(annotator.doAnnotate(new Pair<>("var a = 1", new JSLintValidationInspection())));
  }
}
