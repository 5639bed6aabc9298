/*
 * Offers an intention and inspection quick fix that changes a JavaScript function's signature to
 * match either the arguments of a call or an expected parameter list. Either input is turned into
 * a list of JSParameterInfo entries. Call arguments are matched by position against the current
 * parameters, while an expected declaration is matched by parameter name. The list is applied at
 * once through JSChangeSignatureProcessor in unit test mode, or for a call-based fix on a function
 * outside any hierarchy with at most one call; otherwise it seeds the change-signature dialog.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementFactory;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.refactoring.changeSignature.JSChangeSignatureDialog;
import com.intellij.lang.javascript.refactoring.changeSignature.JSChangeSignatureProcessor;
import com.intellij.lang.javascript.refactoring.changeSignature.JSMethodDescriptor;
import com.intellij.lang.javascript.refactoring.changeSignature.JSParameterInfo;
import com.intellij.lang.javascript.refactoring.introduce.BasicIntroducedEntityInfoProvider;
import com.intellij.lang.javascript.ui.JSFormatUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeSignatureFix implements IntentionAction, LocalQuickFix {

  private final JSFunction myFunction;
  /**
   * Arguments of a call site; when non-null the call path in handleCall builds the new parameters.
   */
  @Nullable
  private final JSExpression[] myExpectedArguments;
  /**
   * Supplies the expected parameter list on demand; it is asked for again in isAvailable and
   * handleDeclaration, so a caching computable avoids rebuilding it.
   */
  @Nullable
  private final Computable<JSParameterList> myExpectedParameterListComputable;

  public ChangeSignatureFix(JSFunction function, JSParameterList expectedParameterList) {
    this(function, new Computable.PredefinedValueComputable<JSParameterList>(expectedParameterList), null);
  }

  public ChangeSignatureFix(JSFunction function, Computable.NotNullCachedComputable<JSParameterList> expectedParameterListComputable) {
    this(function, expectedParameterListComputable, null);
  }

  public ChangeSignatureFix(JSFunction function, JSExpression[] expectedArguments) {
    this(function, null, expectedArguments);
  }

  private ChangeSignatureFix(JSFunction function, @Nullable Computable<JSParameterList> expectedParametersComputable,
                             @Nullable JSExpression[] expectedArgumentList) {
    myFunction = function;
    myExpectedParameterListComputable = expectedParametersComputable;
    myExpectedArguments = expectedArgumentList;

    // At least one source is required; each public constructor passes exactly one, and invoke
    // prefers the arguments when both are set.
    assert myExpectedArguments != null || myExpectedParameterListComputable != null;
  }

  @NotNull
  public String getText() {
    return JSBundle.message("change.method.signature.fix.text",
                            JSFormatUtil.formatMethod(myFunction, 4353, 0, 0, null));
  }

  @NotNull
  public String getFamilyName() {
    return getText();
  }

  public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
    // The fix is offered only while the function is still valid and belongs to a module.
    if (!myFunction.isValid()  || ModuleUtil.findModuleForPsiElement(myFunction) == null) return false;

    // For call arguments only the first one is checked for validity, and an empty argument array
    // still counts as available.
    return myExpectedParameterListComputable != null
           ? myExpectedParameterListComputable.compute().isValid()
           : myExpectedArguments.length > 0 ? myExpectedArguments[0].isValid():true;
  }

  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {
    final List<JSParameterInfo> paramInfos;
    if (myExpectedArguments != null) paramInfos = handleCall();
    else paramInfos = handleDeclaration();

    // applyFix invokes without an editor
    PsiElement context = editor != null ? file.findElementAt(editor.getCaretModel().getOffset()) : null;
    // The descriptor wraps the real function but reports the computed list as its parameters, so
    // the dialog opens with the proposed signature.
    final JSMethodDescriptor descriptor = new JSMethodDescriptor(myFunction, false) {
      @Override
      public List<JSParameterInfo> getParameters() {
        return paramInfos;
      }
    };

    // Tests and single-call changes skip the dialog and apply the computed list directly.
    if (ApplicationManager.getApplication().isUnitTestMode()) runSilently(paramInfos);
    else if (isSingleUsage()) runSilently(paramInfos);
    else {
      JSChangeSignatureDialog d = new JSChangeSignatureDialog(
        project, descriptor, context
      );
      d.show();
    }
  }

  /**
   * Counts references that are the callee of a call expression, ignoring the function's own name
   * reference, and stops with false at the second one; zero or one such call gives true.
   * Declaration-based fixes and functions in a class hierarchy never qualify.
   */
  private boolean isSingleUsage() {
    if (myExpectedArguments == null || JSInheritanceUtil.participatesInHierarchy(myFunction)) return false;
    PsiReference[] references = ReferencesSearch.search(myFunction).toArray(PsiReference.EMPTY_ARRAY);
    boolean usageFound = false;
    for (PsiReference reference : references) {
      if (reference.getElement() instanceof JSReferenceExpression) {
        JSReferenceExpression refExpr = (JSReferenceExpression) reference.getElement();
        if (!JSPsiImplUtils.isFunctionNameReference(myFunction, refExpr) && refExpr.getParent() instanceof JSCallExpression) {
          if (usageFound) {
            return false;
          }
          usageFound = true;
        }
      }
    }
    return true;
  }

  /**
   * For a function expression assigned to a variable, the modifiers sit on the variable, so its
   * attribute list is used; with no attribute list, access falls back to package local. Name and
   * return type are passed unchanged, so only the parameters change.
   */
  private void runSilently(List<JSParameterInfo> paramInfos) {
    final JSAttributeList attributeList;
    if (myFunction instanceof JSFunctionExpression && myFunction.getParent() instanceof JSVariable) {
      attributeList = ((JSVariable)myFunction.getParent()).getAttributeList();
    } else {
      attributeList = myFunction.getAttributeList();
    }
    new JSChangeSignatureProcessor(
        myFunction,
        attributeList != null? attributeList.getAccessType():JSAttributeList.AccessType.PACKAGE_LOCAL,
        myFunction.getName(), myFunction.getReturnType().getResolvedTypeText(),
        paramInfos.toArray(new JSParameterInfo[paramInfos.size()]),
        Collections.emptySet()
    ).run();
  }

  /**
   * Builds one entry per argument, by position. A rest parameter at the current position absorbs
   * this and every later argument and ends the loop. A matching old parameter is reused with its
   * original index, while a mismatch or an argument beyond the old list becomes a new parameter.
   */
  private List<JSParameterInfo> handleCall() {
    final JSParameter[] actualParams = myFunction.getParameterList().getParameters();
    final List<JSParameterInfo> result = new ArrayList<JSParameterInfo>(myExpectedArguments.length);
    final Collection<String> paramsNames = new ArrayList<String>();
    // Created lazily by addNewParameter and shared across its calls as the naming context for new
    // parameters.
    final Ref<JSFunction> fakeFunction = new Ref<JSFunction>();

    for(int i = 0; i < myExpectedArguments.length; ++i) {
      if (i < actualParams.length && actualParams[i].isRest()) {
        result.add(new JSParameterInfo(actualParams[i].getName(), "...", "", "", i));
        break;
      }

      // Argument types are resolved only in ECMAScript 4 files; elsewhere argumentType stays null
      // and every position inside the old list keeps its parameter.
      final boolean ecma = myFunction.getContainingFile().getLanguage().isKindOf(JavaScriptSupportLoader.ECMA_SCRIPT_L4);
      final JSExpression argument = myExpectedArguments[i];
      final String argumentType = ecma ? JSResolveUtil.getQualifiedExpressionType(argument, argument.getContainingFile()) : null;

      if (i < actualParams.length) {
        String parameterType = actualParams[i].getType().getResolvedTypeText();
        // On a type mismatch, a new parameter is inserted at this position and the old parameter
        // is not reused here.
        if (ecma && !JSResolveUtil.isAssignableType(parameterType, argumentType, argument)) {
          // types differ
          addNewParameter(result, argument, argumentType, paramsNames, fakeFunction, actualParams[i].getName());
        } else {
          final String name = actualParams[i].getName();
          paramsNames.add(name);

          String type = parameterType != null ? parameterType : argumentType;
          // Old initializers survive only when the call passes no more arguments than there are
          // parameters; with three parameters and four arguments, each reused parameter gets an
          // empty initializer.
          final String initializer = actualParams.length >= myExpectedArguments.length ? actualParams[i].getInitializerText() : "";

          // With no known type the default value is empty.
          final String defaultValue = type != null ? ImplementMethodsFix.defaultValueOfType(type):"";
          result.add(new JSParameterInfo(name, type, initializer, defaultValue, i));
        }
      } else {
        String name = null;

        // Extra arguments that are references or function expressions lend their name; other
        // arguments get a generated one.
        if (argument instanceof JSReferenceExpression) {
          name = ((JSReferenceExpression)argument).getReferencedName();
        } else if (argument instanceof JSFunctionExpression) {
          name = argument.getName();
        }
        addNewParameter(result, argument, argumentType, paramsNames, fakeFunction, name);
      }
    }

    return result;
  }

  /**
   * Appends a parameter with index -1, which marks it as new, with the argument's source text as
   * its default value. Without a given name, a candidate is derived from the argument in the
   * context of the stripped copy, avoiding names already taken; if none comes back, p, p1, p2 and
   * so on are tried in turn.
   */
  private void addNewParameter(final List<JSParameterInfo> result,
                               final JSExpression argument,
                               @Nullable final String argumentType,
                               final Collection<String> paramsNames,
                               final Ref<JSFunction> fakeFunction,
                               @Nullable String name) {
    if (fakeFunction.isNull()) {
      // The copy is parsed as ECMAScript 4 from the function's text in the context of its parent,
      // as a fragment separate from the real file.
      JSFile file = JSElementFactory.createExpressionCodeFragment(
        myFunction.getProject(),
        myFunction.getText(),
        myFunction.getParent(),
        true,
        JavaScriptSupportLoader.ECMA_SCRIPT_L4,
        null,
        JSElementFactory.TopLevelCompletion.NO,
        null
      );
      fakeFunction.set(PsiTreeUtil.findChildOfType(file, JSFunction.class));
      final JSParameter[] parameters = fakeFunction.get().getParameterList().getParameters();

      if (parameters.length > 0) {
        // Removing the parameters edits PSI and so runs in a write action; deleting the range from
        // first to last takes the separators between them too.
        ApplicationManager.getApplication().runWriteAction(
          new Runnable() {
            public void run() {
              fakeFunction.get().getParameterList().deleteChildRange(parameters[0], parameters[parameters.length-1]);
            }
          }
        );
      }
    }

    if (name == null) {
      Set<String> names = BasicIntroducedEntityInfoProvider.getNameCandidates(argument, fakeFunction.get(), paramsNames);
      if (names.isEmpty()) {
        // With p and p1 already taken, the loop tries p, then p1, and settles on p2.
        name = "p";
        int postfix = 1;
        while(paramsNames.contains(name)) {
          name = "p" + postfix++;
        }
      } else {
        name = names.iterator().next();
      }
    }

    // Recording the name keeps later generated names from colliding with it.
    paramsNames.add(name);
    result.add(new JSParameterInfo(name, argumentType != null ? argumentType : "", "", argument.getText(), -1));
  }

  /**
   * Keeps the expected parameters in order, with their types, initializers and type-based
   * defaults. Each one whose name matches a current parameter takes that parameter's index, and
   * the rest get -1; current (a, b) and expected (b, c) give indices 1 and -1.
   */
  private List<JSParameterInfo> handleDeclaration() {
    final JSParameter[] expectedParams = myExpectedParameterListComputable.compute().getParameters();
    final JSParameter[] actualParams = myFunction.getParameterList().getParameters();
    List<JSParameterInfo> result = new ArrayList<JSParameterInfo>(expectedParams.length);

    // If current parameters share a name, the last index wins.
    Map<String, Integer> actualName2Index = new HashMap<String, Integer>(actualParams.length);
    for(int i = 0; i < actualParams.length; ++i) {
      actualName2Index.put(actualParams[i].getName(),i);
    }

    for(JSParameter expectedParam:expectedParams) {
      final Integer prevIndex = actualName2Index.get(expectedParam.getName());

      String typeText = expectedParam.getType().getResolvedTypeText();
      result.add(new JSParameterInfo(
          expectedParam.getName(),
          typeText,
          expectedParam.getInitializerText(),
          ImplementMethodsFix.defaultValueOfType(typeText),
          prevIndex != null ? prevIndex : -1
        )
      );
    }
    return result;
  }

  public boolean startInWriteAction() {
    // invoke may show a modal dialog, which must not happen inside a write action.
    return false;
  }

  @Override
  @NotNull
  public String getName() {
    return getText();
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
    // With no editor there is no caret element, so the dialog gets a null context.
    invoke(project, null, descriptor.getPsiElement().getContainingFile());
  }
}
