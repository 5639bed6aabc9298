/*
 * Warns about Mako call tags whose arguments do not match the parameters of the function the call
 * resolves to. Each call is checked twice, and each check resolves the call's reference on its
 * own. The first check reports required parameters that the call leaves out; the second reports
 * arguments that name no parameter. Both checks do nothing when the reference does not resolve to
 * a MakoFunction.
 */
package com.jetbrains.mako.validation;

import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiElement;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.ref.MakoCallReference;
import com.jetbrains.python.PyPsiBundle;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyParameterList;

import java.util.HashSet;
import java.util.Set;

public class MakoCallArgumentsAnnotator extends MakoAnnotator {
  @Override
  public void visitMakoCall(final MakoCall call) {
    highlightMissedArguments(call);
    highlightIncorrectArguments(call);
  }

  private void highlightIncorrectArguments(MakoCall call) {
    final MakoCallReference reference = (MakoCallReference)call.getReference();

    final PsiElement resolved = reference.resolve();
    if (resolved instanceof MakoFunction) {
      final MakoFunction makoFunction = (MakoFunction)resolved;
      final PyParameterList paramList = makoFunction.getParameterList();
      // A *args or **kwargs parameter can take any argument name, so no argument can be reported
      // as unexpected here.
      if (paramList.hasKeywordContainer() || paramList.hasPositionalContainer())
        return;

      final PyParameter[] params = paramList.getParameters();

      final Set<String> paramNames = new HashSet<>();
      for (PyParameter parameter : params) {
        // Parameter names go into a set for lookup. For def f(a, b=1) and a call passing a and c,
        // only c gets a warning.
        paramNames.add(parameter.getName());
      }

      final MakoTagAttribute[] arguments = call.getArguments();
      for (MakoTagAttribute argument : arguments) {
        if (!paramNames.contains(argument.getName())) {
          getHolder().newAnnotation(HighlightSeverity.WARNING, PyPsiBundle.message("INSP.unexpected.arg"))
            .range(argument)
            .create();
        }
      }
    }
  }

  private void highlightMissedArguments(final MakoCall call) {
    final MakoCallReference reference = (MakoCallReference)call.getReference();

    final PsiElement resolved = reference.resolve();
    final Set<String> missedArgs = new HashSet<>();
    if (resolved instanceof MakoFunction) {
      final MakoFunction makoFunction = (MakoFunction)resolved;
      final PyParameterList paramList = makoFunction.getParameterList();
      final PyParameter[] params = paramList.getParameters();

      final Set<String> arguments = call.getArgumentsNames();

      for (PyParameter parameter : params) {
        // A parameter counts as required only if it has no default and is not a * or ** container.
        // For def f(a, b=1, **kw), only a is required.
        if (!parameter.hasDefaultValue() && !(parameter instanceof PyNamedParameter && (
          ((PyNamedParameter)parameter).isKeywordContainer() || ((PyNamedParameter)parameter).isPositionalContainer()))) {
          final String paramName = parameter.getName();
          if (!arguments.contains(paramName)) missedArgs.add(paramName);
        }
      }
    }
    // The warnings are anchored on the tag's TAG_END token. If the tag has none, the missing names
    // are still computed but nothing is reported. Each missing name gets its own annotation on
    // that same token.
    final ASTNode node = call.getNode();
    final ASTNode tagEnd = node.findChildByType(MakoTokenTypes.TAG_END);
    if (tagEnd != null) {
      for (String missedArg : missedArgs) {
        getHolder().newAnnotation(HighlightSeverity.WARNING, PyPsiBundle.message("INSP.parameter.unfilled", missedArg))
          .range(tagEnd)
          .create();
      }
    }
  }
}
