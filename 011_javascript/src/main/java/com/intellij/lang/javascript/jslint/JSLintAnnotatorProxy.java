/*
 * Runs JSLint or JSHint over a whole JavaScript file through the JDK scripting engine and turns
 * the reported problems into editor annotations. collectionInformation gathers the file text and
 * the enabled inspection settings. doAnnotate evaluates the matching compiled linter script with
 * those as bindings and returns its raw text output. apply then parses that text into line, column
 * and message triples and maps each one to a document offset. The two compiled scripts are shared
 * across calls, created once under the instance lock and evaluated one call at a time per script.
 */
package com.intellij.lang.javascript.jslint;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ex.CustomEditInspectionToolsSettingsAction;
import com.intellij.codeInspection.ex.InspectionManagerEx;
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.idea.LoggerFactory;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.text.StringTokenizer;

import gnu.trove.THashMap;

import java.util.Map;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.SimpleBindings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLintAnnotatorProxy extends ExternalAnnotator<Pair<String, JSLintValidationInspection>, String> {
  /**
   * Compiled on first use by doAnnotate and reused afterwards; stays null if compilation failed,
   * so compile is attempted again on the next call.
   */
  private CompiledScript myCompiledJSLintScript;
  private CompiledScript myCompiledJSHintScript;

  /**
   * Returns null when there is no input, no script could be compiled, the script throws, or its
   * result is not a String; otherwise returns the linter's text output for apply.
   */
  public String doAnnotate(Pair<String, JSLintValidationInspection> info) {
    if (info == null) {
      return null;
    }

    final CompiledScript scriptToUse;

    if (info.second.useJSHint) {
      if (myCompiledJSHintScript == null) {
        synchronized (this) {
          // Checked again inside the lock so concurrent callers compile the script only once.
          if (myCompiledJSHintScript == null) {
            myCompiledJSHintScript = compile("JSHint.js");
          }
        }
      }
      scriptToUse = myCompiledJSHintScript;
    }
    else {
      if (myCompiledJSLintScript == null) {
        synchronized (this) {
          if (myCompiledJSLintScript == null) {
            myCompiledJSLintScript = compile("JSLint.js");
          }
        }
      }
      scriptToUse = myCompiledJSLintScript;
    }

    if (scriptToUse != null) {
      // Evaluation is serialized per compiled script, so a JSLint run and a JSHint run may
      // overlap, but two runs of the same script cannot.
      synchronized (scriptToUse) {
        try {
          final Map<String, Object> bindings = new THashMap<String, Object>();
          // The script reads the source text and the option object through these global names.
          bindings.put("_source", info.first);
          bindings.put("_options", info.second.buildOptions());
          Object resultObject = scriptToUse.eval(new SimpleBindings(bindings));
          if (!(resultObject instanceof String)) {
            return null;
          }
          return (String)resultObject;
        }
        catch (Exception e) {
          LoggerFactory.getInstance().getLoggerInstance(getClass().getName()).error(e);
          return null;
        }
      }
    }

    return null;
  }

  @Nullable
  private CompiledScript compile(String fileName) {
    final ScriptEngineManager factory = new ScriptEngineManager();
    final ScriptEngine engine = factory.getEngineByName("JavaScript");

    if (engine instanceof Compilable) {
      try {
        final String runLinterText = FileUtil.loadTextAndClose(getClass().getResourceAsStream("RunLinter.js"));
        String fileNameText = FileUtil.loadTextAndClose(getClass().getResourceAsStream(fileName));
        String marker = "/*!insert runLinter here!*/";
        fileNameText = StringUtil.replace(fileNameText, marker, runLinterText);
        // Holds only if the marker was present, so the runner code really ended up inside the
        // linter text.
        assert fileNameText.indexOf(runLinterText) != -1;
        return ((Compilable)engine).compile(fileNameText);
      }
      catch (Exception e) {
        LoggerFactory.getInstance().getLoggerInstance(getClass().getName()).error(e);
        return null;
      }
    }

    return null;
  }

  public Pair<String, JSLintValidationInspection> collectionInformation(@NotNull PsiFile file) {
    // Only top-level JavaScript files are linted, since injected fragments have a context. The
    // inspection must also be enabled for the file and not suppressed; otherwise null makes
    // doAnnotate skip the file.
    if (file instanceof JSFile && file.getLanguage() == JavascriptLanguage.INSTANCE && file.getContext() == null) {
      final InspectionProfile inspectionProfile =
        InspectionProjectProfileManager.getInstance(file.getProject()).getInspectionProfile();
      final String id = JSInspection.calcShortNameFromClass(JSLintValidationInspection.class);
      final LocalInspectionToolWrapper localInspectionToolWrapper = (LocalInspectionToolWrapper)inspectionProfile.getInspectionTool(id, file);

      if (localInspectionToolWrapper != null && inspectionProfile.isToolEnabled(HighlightDisplayKey.find(id), file)) {
        final LocalInspectionTool tool = localInspectionToolWrapper.getTool();
        if (InspectionManagerEx.inspectionResultSuppressed(file, tool)) {
          return null;
        }

        return new Pair<String, JSLintValidationInspection>(file.getText(), (JSLintValidationInspection)tool);
      }
    }

    return null;
  }

  public void apply(@NotNull PsiFile file, String annotationResult, @NotNull AnnotationHolder holder) {
    if (annotationResult == null) {
      return;
    }
    final InspectionProfile inspectionProfile = InspectionProjectProfileManager.getInstance(file.getProject()).getInspectionProfile();
    final String id = JSInspection.calcShortNameFromClass(JSLintValidationInspection.class);
    final LocalInspectionToolWrapper localInspectionToolWrapper = (LocalInspectionToolWrapper)inspectionProfile.getInspectionTool(id, file);
    final JSLintValidationInspection lintValidationInspection = (JSLintValidationInspection)localInspectionToolWrapper.getTool();
    final HighlightDisplayKey displayKey = HighlightDisplayKey.find(id);
    // The inspection's severity in the profile decides which kind of annotation is created; any
    // other level creates none.
    final HighlightDisplayLevel errorLevel = inspectionProfile.getErrorLevel(displayKey, file);
    final Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    if (document == null) return;

    StringTokenizer tokens = new StringTokenizer(annotationResult, "\n^");
    // One quick-fix action is shared by every annotation and opens this inspection's settings; its
    // label is computed once and cached.
    final CustomEditInspectionToolsSettingsAction action =
      new CustomEditInspectionToolsSettingsAction(displayKey,
                                                  new Computable.NotNullCachedComputable<String>() {

                                                    @NotNull
                                                    protected String internalCompute() {
                                                      return JSBundle.message("jslint.edit.options.inspection.text");
                                                    }
                                                  });
    final String linterName = lintValidationInspection.useJSHint ? "JSHint" : "JSLint";
    // JSHint columns are mapped with a tab width of 4, and JSLint columns with the inspection's
    // configured indent value.
    final int tabSize = lintValidationInspection.useJSHint ? 4 : lintValidationInspection.indent;

    while (tokens.hasMoreElements()) {
      final int line = Integer.parseInt(tokens.nextToken());
      final int column = Integer.parseInt(tokens.nextToken());
      final String message = linterName + ":" + tokens.nextToken();
      final int startOffset = calcSuitableDocumentOffset(document, line - 1, column - 1, tabSize);
      // Each problem is marked as a single character at the reported position.
      final TextRange range = new TextRange(startOffset, startOffset + 1);
      final Annotation annotation;

      if (errorLevel == HighlightDisplayLevel.ERROR) {
        annotation = holder.createErrorAnnotation(range, message);
      }
      else if (errorLevel == HighlightDisplayLevel.WARNING) {
        annotation = holder.createWarningAnnotation(range, message);
      }
      else if (errorLevel == HighlightDisplayLevel.WEAK_WARNING) {
        annotation = holder.createInfoAnnotation(range, message);
      }
      else {
        annotation = null;
      }
      if (annotation != null) {
        annotation.registerFix(action);
      }
    }
  }

  /**
   * Converts a linter column, in which a tab counts as tabSize columns, into a document offset by
   * walking the line's characters. Example: for line text "\tx", tabSize 4 and column 4, the tab
   * moves col to 4 after one character, giving lineStart+1, which points at x.
   */
  private static int calcSuitableDocumentOffset(@NotNull Document document, int zeroBasedLine, int zeroBasedColumn, int tabSize) {
    // A line outside the document maps to the end of the text.
    if (zeroBasedLine < 0 || zeroBasedLine >= document.getLineCount()) return document.getTextLength();

    int lineStart = document.getLineStartOffset(zeroBasedLine);
    final int lineEnd = document.getLineEndOffset(zeroBasedLine);
    final CharSequence docText = document.getCharsSequence();

    int offset = lineStart;
    int col = 0;
    while(offset < lineEnd && col < zeroBasedColumn) {
      col += docText.charAt(offset) == '\t' ? tabSize:1;
      ++offset;
    }
    // A column at or past the line end steps back onto the line's last character, so the
    // one-character range stays on that line.
    if (offset == lineEnd) --offset;
    return offset;
  }
}
