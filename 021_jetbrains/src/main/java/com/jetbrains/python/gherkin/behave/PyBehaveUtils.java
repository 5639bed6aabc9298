package com.jetbrains.python.gherkin.behave;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;

import org.jetbrains.annotations.NotNull;

final class PyBehaveUtils {

  private static final String SUPPORTED_MATCHER = "re";

  private PyBehaveUtils() {
  }

  /**
   * Checks if the step matcher set in the file is the supported one.
   * If not, falls back to the environment.py file two directories up.
   *
   * @param file file to check
   * @return true if the supported matcher is set in the file or in environment.py
   */
  static boolean isCorrectMatcher(@NotNull final PyFile file) {
    final boolean fileResult = isCorrectMatcherInternal(file);
    // environment.py is consulted only when the file itself yields false.
    if (!fileResult) {
      // Check environment.py matcher
      final PsiDirectory parentDirectory = file.getContainingDirectory();
      if (parentDirectory == null) {
        return false;
      }
      final PsiDirectory grandparentDirectory = parentDirectory.getParent();
      if (grandparentDirectory == null) {
        return false;
      }

      // environment.py is looked up two levels up, not in the parent. A file there that is not a
      // PyFile counts as no match.
      final PyFile envFile = PyUtil.as(grandparentDirectory.findFile("environment.py"), PyFile.class);
      return envFile != null && isCorrectMatcherInternal(envFile);
    }
    return true;
  }


  private static boolean isCorrectMatcherInternal(@NotNull final PyFile file) {
    for (final PyCallExpression callExpression : PsiTreeUtil.findChildrenOfType(file, PyCallExpression.class)) {
      if (callExpression.isCallee(PyBehaveFunctionNames.USE_STEP_MATCHER)) {
        final PyExpression argument =
          callExpression.getArgument(PyBehaveFunctionParameters.MATCHER_NAME, PyExpression.class);
        if (argument == null) {
          // Matcher not set. Default matcher used.
          continue;
        }
        // Calls whose matcher argument cannot be evaluated to a string are skipped.
        final String value = PyEvaluator.evaluate(argument, String.class);
        if (value != null) {
          // The first evaluable matcher decides; any later use_step_matcher calls in the file are
          // ignored.
          return value.equals(SUPPORTED_MATCHER);
        }
      }
    }

    return false;
  }

}
