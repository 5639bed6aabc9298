package com.intellij.lang.javascript.jslint;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.psi.PsiElementVisitor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JSLint/JSHint inspection: it holds the linter's settings; the problems come from JSLintAnnotatorProxy, which runs
 * the linter when this inspection is enabled.
 */
public class JSLintValidationInspection extends JSInspection {
  /** Run JSHint rather than JSLint. */
  public boolean useJSHint;
  /** The indentation width the linter checks, also the tab width of its columns. */
  public int indent = 4;

  /** The options handed to the linter script as _options. */
  public Map<String, Object> buildOptions() {
    Map<String, Object> options = new LinkedHashMap<String, Object>();
    options.put("indent", indent);
    return options;
  }

  protected PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
    return new JSElementVisitor() {
    };
  }
}
