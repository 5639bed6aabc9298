/*
 * Flags Mako call tags whose arguments do not match the parameters of the Mako function the call
 * resolves to. For each visited call the missing-argument check runs first, then the
 * unexpected-argument check. Each check resolves the call's reference on its own and reports
 * nothing unless the target is a MakoFunction. Warnings go to the holder from the MakoAnnotator
 * base: unfilled parameters are reported on the tag's closing token, and unexpected arguments on
 * the argument attribute itself.
 */
package com.jetbrains.mako.validation;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.HashSet;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.ref.MakoCallReference;
import com.jetbrains.python.PyBundle;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyParameterList;

import java.util.Set;

public class MakoCallArgumentsAnnotator extends MakoAnnotator {

  @Override
  public void visitMakoCall(MakoCall call) {
    highlightMissedArguments(call);
    highlightIncorrectArguments(call);
  }


  /**
   * Warns on each argument attribute whose name matches no declared parameter name. The whole
   * check is skipped when the function declares either a keyword container or a positional
   * container.
   */
  private void highlightIncorrectArguments(MakoCall call) {
    MakoCallReference reference = call.getReference();
    PsiElement resolved = reference.resolve();
    if (resolved instanceof MakoFunction) {
      MakoFunction makoFunction = (MakoFunction)resolved;
      PyParameterList paramList = makoFunction.getParameterList();
      if (paramList.hasKeywordContainer() || paramList.hasPositionalContainer()) {
        return;
      }
      PyParameter[] params = paramList.getParameters();
      // A set makes each argument lookup a membership test, and repeated parameter names collapse
      // into one entry.
      Set<String> paramNames = new HashSet<String>();
      for (PyParameter parameter : params) {
        paramNames.add(parameter.getName());
      }
      MakoTagAttribute[] arguments = call.getArguments();
      for (MakoTagAttribute argument : arguments) {
        if (!paramNames.contains(argument.getName())) {
          getHolder().createWarningAnnotation(argument, PyBundle.message("INSP.unexpected.arg"));
        }
      }
    }
  }

  /**
   * Collects the name of each required parameter that is absent from the call's argument names,
   * then emits one warning per name on the TAG_END token. Example: for def f(a, b=1, *args) called
   * with only b, b is skipped for its default, args is skipped as a container, and only a is
   * reported.
   */
  private void highlightMissedArguments(MakoCall call) {
    MakoCallReference reference = call.getReference();
    PsiElement resolved = reference.resolve();
    // The set stays empty when the call does not resolve to a MakoFunction, so the reporting loop
    // below then does nothing.
    Set<String> missedArgs = new HashSet<String>();
    if (resolved instanceof MakoFunction) {
      MakoFunction makoFunction = (MakoFunction)resolved;
      PyParameterList paramList = makoFunction.getParameterList();
      PyParameter[] params = paramList.getParameters();
      Set<String> arguments = call.getArgumentsNames();
      for (PyParameter parameter : params) {
        // Parameters with default values may be omitted, so they are never reported as unfilled.
        if (parameter.hasDefaultValue()) {
          continue;
        }
        if (parameter instanceof PyNamedParameter && (((PyNamedParameter)parameter).isKeywordContainer() ||
                                                      ((PyNamedParameter)parameter).isPositionalContainer())) {
          continue;
        }
        String paramName = parameter.getName();
        if (!arguments.contains(paramName)) {
          missedArgs.add(paramName);
        }
      }
    }
    ASTNode node = call.getNode();
    ASTNode tagEnd = node.findChildByType(MakoTokenTypes.TAG_END);
    // Without a closing-tag token there is nothing to anchor the warnings to, so all missing
    // arguments go unreported.
    if (tagEnd != null) {
      for (String missedArg : missedArgs) {
        getHolder().createWarningAnnotation(tagEnd, PyBundle.message("INSP.parameter.$0.unfilled", missedArg));
      }
    }
  }
}
