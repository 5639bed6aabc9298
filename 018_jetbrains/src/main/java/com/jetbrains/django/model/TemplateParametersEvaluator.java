/*
 * Recognises Python calls, decorators, dict values and class attributes that name or render Django
 * (or Mako) templates, and gathers the variables a template can use. Most predicates resolve the
 * callee and compare its short name or its shortest importable dotted name with fixed strings, so
 * an unresolved callee never matches. getTemplateContext merges what every registered
 * TemplateContextProvider contributes, getRenderParameters reads the context dict passed next to a
 * template name, and getArgDict finds the extra-arguments dict of a URL pattern. The only shared
 * state is the fixed set of template-loading method names.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyLiteralExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTupleExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;
import com.jetbrains.python.templateLanguages.TemplateContextProvider;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TemplateParametersEvaluator {
  /**
   * All members are static, so no instance is ever created.
   */
  private TemplateParametersEvaluator() {
  }

  /**
   * Short names of functions that load a template by name; any resolved callable with one of these
   * names matches, whatever module defines it.
   */
  private static final Set<String> templateLoadMethodNames = Sets.newHashSet(
    "get_template",
    "load_template",
    "load_template_source",
    "find_template",
    "find_template_source",
    "render_to_string"
  );

  /**
   * Matches only a decorator whose name contains "render" anywhere, so both "render_to" and
   * "prerender" count, while an ordinary call with such a name fails the instanceof test.
   */
  public static boolean isRenderDecorator(@NotNull PyCallExpression call) {
    final String name = call.getName();
    if (name == null){
      return false;
    }
    return name.contains("render") && call instanceof PyDecorator;
  }

  @NotNull
  public static Collection<LookupElement> getTemplateContext(PsiFile file) {
    // Keyed by lookup string, so when two providers offer the same name the later provider's
    // element replaces the earlier one; the returned order is the HashMap's, not the providers'.
    Map<String, LookupElement> usedIds = Maps.newHashMap();

    TemplateContextProvider[] contextProviders = Extensions.getExtensions(TemplateContextProvider.EP_NAME);
    for (TemplateContextProvider contextProvider : contextProviders) {
      final Collection<LookupElement> context = contextProvider.getTemplateContext(file);
      // A provider may return null to contribute nothing.
      if (context != null) {
        for (LookupElement le : context) {
          usedIds.put(le.getLookupString(), le);
        }
      }
    }

    return usedIds.values();
  }

  /**
   * The variables a template is rendered with by the call whose template-name argument is the reference: the string
   * keys of the context dict that follows it among the call's arguments; null when it is no argument of a call.
   */
  @Nullable
  public static Set<LookupElement> getRenderParameters(@NotNull PyLiteralExpression reference) {
    PyCallExpression call = PsiTreeUtil.getParentOfType(reference, PyCallExpression.class);
    if (call == null) return null;
    Set<LookupElement> result = Sets.newLinkedHashSet();
    // Arguments before the template name are skipped; only the first dict literal after it is
    // read, and the loop stops there.
    boolean afterReference = false;
    for (PyExpression argument : call.getArguments()) {
      if (PsiTreeUtil.isAncestor(argument, reference, false)) {
        afterReference = true;
        continue;
      }
      // Keyword arguments are unwrapped, so both render(r, "a.html", {"x": 1}) and render(r,
      // "a.html", context={"x": 1}) yield "x".
      PyExpression value = argument instanceof com.jetbrains.python.psi.PyKeywordArgument
                           ? ((com.jetbrains.python.psi.PyKeywordArgument)argument).getValueExpression() : argument;
      if (afterReference && value instanceof PyDictLiteralExpression) {
        for (PyKeyValueExpression element : ((PyDictLiteralExpression)value).getElements()) {
          String name = PythonStringUtil.getStringValue(element.getKey());
          if (name != null) {
            // Each element is bound to the key expression and shows the key's string value; keys
            // with no readable string value are skipped.
            result.add(LookupElementBuilder.create(element.getKey(), name));
          }
        }
        break;
      }
    }
    return result;
  }

  @Nullable
  public static String getCallableName(@NotNull PyCallExpression call) {
    // Resolves without implicit results; when the callee cannot be resolved the result is null and
    // the name predicates below return false.
    final PyCallable res = call.resolveCalleeFunction(PyResolveContext.noImplicits());
    return res != null ? res.getName() : null;
  }

  @Nullable
  public static String getFullCallableName(@NotNull PyCallExpression call) {
    final PyCallable res = call.resolveCalleeFunction(PyResolveContext.noImplicits());
    if (res != null) {
      String name = res.getName();
      final PsiFile file = res.getContainingFile();
      // The shortest importable module path is prefixed to the name, e.g. render defined in
      // django/shortcuts.py gives "django.shortcuts.render"; a file with no virtual file yields
      // the bare name.
      if (file != null && file.getVirtualFile() != null) {
        String shortestImport = QualifiedNameFinder.findShortestImportableName(
          res, file.getVirtualFile());
        return shortestImport + "." + name;
      }
      return name;
    }
    return null;
  }

  @Nullable
  private static String getCalleeName(@NotNull PyCallExpression call) {
    // The name as written at the call site, e.g. "TemplateResponse" for TemplateResponse(...),
    // unlike getCallableName, which names the resolved function.
    final PyExpression callee = call.getCallee();
    return callee != null ? callee.getName() : null;
  }

  public static boolean isTemplateResponse(PyCallExpression call){
    String methodName = getCallableName(call);
    String className = getCalleeName(call);
    // A constructor call resolves to __init__, so the class itself is identified by the callee as
    // written.
    return "__init__".equals(methodName) && ("TemplateResponse".equals(className) || "SimpleTemplateResponse".equals(className));
  }

  public static boolean isInclusionTag(PyCallExpression call){
    String name = getFullCallableName(call);
    // The dotted name must match exactly.
    return "django.template.base.inclusion_tag".equals(name);
  }

  public static boolean isDirectMethod(PyCallExpression call){
    return "direct_to_template".equals(getCallableName(call));
  }

  public static boolean isShortcutsRender(PyCallExpression call){
    return "django.shortcuts.render".equals(getFullCallableName(call));
  }

  public static boolean isGetTemplateMethod(PyCallExpression call){
    // HashSet.contains(null) is false here, so an unresolved callee is rejected.
    return templateLoadMethodNames.contains(getCallableName(call));
  }

  public static boolean isRenderMethod(PyCallExpression expression) {
    return "render_to_response".equals(getCallableName(expression));
  }

  public static boolean isMakoTemplateCall(@NotNull PyCallExpression expression){
    PyExpression callee = expression.getCallee();
    // The callee text must be exactly "Template", so a qualified call such as
    // mako.template.Template(...) does not match.
    return callee != null && "Template".equals(callee.getText()) && "__init__".equals(getCallableName(expression));
  }

  public static boolean isTemplateValueInPatternsCall(PyStringLiteralExpression expression){
    PyCallExpression patternCall = DjangoPsiUtil.getPatternCall(expression);
    if (patternCall == null){
      return false;
    }

    // Outside a URL pattern call no dict key is considered; inside one, the literal must be the
    // value of a "template" or "template_name" key.
    return TemplateParametersEvaluator.isTemplateDictValue(expression, "template", "template_name");
  }

  public static boolean isTemplateValueInRenderDecorated(PyStringLiteralExpression expression){
    // Only the nearest enclosing function's decorators are checked, not those of outer functions.
    PyFunction function = PsiTreeUtil.getParentOfType(expression, PyFunction.class);
    if (function == null){
      return false;
    }
    PyDecoratorList decoratorList = function.getDecoratorList();
    if (decoratorList == null){
      return false;
    }
    boolean decoratedWithRender = false;
    for (PyDecorator decorator : decoratorList.getDecorators()) {
      if (TemplateParametersEvaluator.isRenderDecorator(decorator)) {
        decoratedWithRender = true;
        break;
      }
    }
    if (decoratedWithRender) {
      return TemplateParametersEvaluator.isTemplateDictValue(expression, "TEMPLATE");
    }

    return false;
  }

  public static boolean isTemplateDictValue(PyStringLiteralExpression expression, String... keyNames){
    // Uses the nearest enclosing dict, and the first key that equals any candidate decides: the
    // literal must be that value itself, so "a.html" in {"template": "a.html"} is true, but in
    // {"template": ("a.html",)} it is false.
    PyDictLiteralExpression dict = PsiTreeUtil.getParentOfType(expression, PyDictLiteralExpression.class);
    if (dict != null) {
      for (PyKeyValueExpression dictExpr : dict.getElements()) {
        String key = PythonStringUtil.getStringValue(dictExpr.getKey());
        for (String keyNameCandidate : keyNames) {
          if (keyNameCandidate.equals(key)) {
            return expression == dictExpr.getValue();
          }
        }
      }
    }
    return false;
  }

  public static boolean isTemplateNameArg(PyStringLiteralExpression templateNameArg){
    // The literal must be exactly the template-name argument of the enclosing as_view call, not
    // just any string inside it.
    final PyCallExpression parentCall = NameResolverTools.findCallExpParent(templateNameArg, DjangoFQNamesProvider.TEMPLATE_AS_VIEW_FUNCTION);
    if (parentCall == null){
      return false;
    }
    if (templateNameArg.equals(parentCall.getArgument(DjangoFunctionParams.AS_VIEW_TEMPLATE_NAME, PyStringLiteralExpression.class))){
      return true;
    }


    return false;
  }

  public static boolean isTemplateNameInViewClass(NavigatablePsiElement templateNameElement) {
    if (!(templateNameElement instanceof PyStringLiteralExpression)){
      return false;
    }
    PyClass pyClass = PsiTreeUtil.getParentOfType(templateNameElement, PyClass.class);
    if (pyClass == null){
      return false;
    }
    // Only classes DjangoPsiUtil recognises as template-response classes count; then the literal
    // must sit in an assignment to template_name.
    if (!DjangoPsiUtil.isTemplateResponseClass(pyClass)) {
      return false;
    }

    PyAssignmentStatement assignmentStatementParent = PsiTreeUtil.getParentOfType(templateNameElement, PyAssignmentStatement.class);
    return assignmentStatementParent != null && assignmentStatementParent.isAssignmentTo("template_name");
  }

  @Nullable
  public static PyDictLiteralExpression getArgDict(PsiElement element){
    PyCallExpression urlPatternCall = DjangoPsiUtil.getUrlCall(element);
    // The third argument (index 2) of a url(...) call is checked first, then the third element of
    // an enclosing tuple pattern such as ("^a/$", view, {"template": "a.html"}).
    if (urlPatternCall != null && urlPatternCall.getArguments().length >= 3 && urlPatternCall.getArguments()[2] instanceof PyDictLiteralExpression){
      return urlPatternCall.getArgument(2, PyDictLiteralExpression.class);
    }

    PyTupleExpression tupleExpression = PsiTreeUtil.getParentOfType(element, PyTupleExpression.class);
    if (tupleExpression != null && tupleExpression.getElements().length >=3 && tupleExpression.getElements()[2] instanceof PyDictLiteralExpression){
      return (PyDictLiteralExpression) tupleExpression.getElements()[2];
    }

    return null;
  }
}
