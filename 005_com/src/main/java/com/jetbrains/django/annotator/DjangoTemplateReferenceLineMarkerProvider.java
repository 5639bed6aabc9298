/*
 * Puts gutter markers on Python code that lead to Django template files, so the user can jump from
 * the code to the template. Three kinds of code get markers: template-reference string literals
 * outside any function, functions whose template-name strings resolve to Django templates, and
 * assignments of a `patterns(...)` call whose views are generic-view `as_view()` calls that yield
 * a template name. Literal and function markers use the template file their reference resolved to.
 * URL-pattern markers derive a name and look it up through the module's TemplateManager. Every
 * path ends in createMarkerForTemplates, which builds a marker only when at least one template
 * file was found.
 */
package com.jetbrains.django.annotator;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ConstantFunction;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.django.model.TemplateManager;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyAugAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTupleExpression;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.templateLanguages.TemplateFileReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds line markers to quickly navigate to templates
 */
public class DjangoTemplateReferenceLineMarkerProvider extends RelatedItemLineMarkerProvider {
  /**
   * One shared gutter icon for every marker this provider builds.
   */
  private static final Icon htmlIcon = AllIcons.FileTypes.Html;

  @Override
  protected void collectNavigationMarkers(@NotNull final PsiElement element, final Collection<? super RelatedItemLineMarkerInfo<?>> result) {
    // Delegates to the public static entry point so other code can collect the same markers
    // without an instance.
    collectLineMarkersForElement(result, element);
  }

  /**
   * The string-literal check does not need a Django facet, but the function and assignment
   * branches do; an element matches at most one branch because the checked types do not overlap.
   */
  public static void collectLineMarkersForElement(Collection<? super RelatedItemLineMarkerInfo<?>> result, PsiElement element) {
    // Literals inside a function are skipped here; functions are handled by the PyFunction branch
    // below.
    if (element instanceof PyStringLiteralExpression && PsiTreeUtil.getParentOfType(element, PyFunction.class) == null) {
      addTemplateStringMarkers(result, element);
    }
    if (element instanceof PyFunction && DjangoFacet.isPresent(element)) {
      final RelatedItemLineMarkerInfo<?> info = createMarkerForFunction((PyFunction)element);
      if (info != null) {
        result.add(info);
      }
    }
    else if ((element instanceof PyTargetExpression || element instanceof PyReferenceExpression) && DjangoFacet.isPresent(element)) {
      // Each view expression of the assigned `patterns(...)` call gets its own marker, and views
      // with no derivable template name are skipped.
      for (PyExpression expression : collectUrlPatterns(element)) {
        final String templateName = getTemplateNameForUrlPattern(expression);
        if (templateName != null) {
          addUrlPatternMarker(result, expression, templateName);
        }
      }
    }
  }

  private static void addTemplateStringMarkers(Collection<? super RelatedItemLineMarkerInfo<?>> result, PsiElement element) {
    // A literal can carry several references, and each one that resolves to a Django template file
    // adds a separate marker on the same literal.
    if (TemplateManager.isTemplateReference((PyStringLiteralExpression)element)) {
      for (PsiReference reference : element.getReferences()) {
        // The extension is checked on the reference text before the more costly resolve.
        if (reference instanceof TemplateFileReference && DjangoUtil.hasDjangoTemplateExtension(((TemplateFileReference)reference).getText())) {
          final PsiElement resolve = reference.resolve();
          if (resolve instanceof DjangoTemplateFileImpl) {
            result.add(createMarkerForTemplates(element, Lists.newArrayList((PsiFile)resolve)));
          }
        }
      }
    }
  }

  private static void addUrlPatternMarker(Collection<? super RelatedItemLineMarkerInfo<?>> result, PyExpression expression, String templateName) {
    // Null comes back when the expression has no module or the derived name matches no template,
    // and then nothing is added.
    final RelatedItemLineMarkerInfo<?> info = createMarkerForTemplateNames(expression, Collections.singletonList(templateName));
    if (info != null) {
      result.add(info);
    }
  }

  /**
   * Returns the view expressions of the URL patterns assigned to the element, i.e. the second item of each
   * two-item tuple or the second argument of each <code>url(...)</code> call in:<br/>
   * <code>patterns(prefix, (regex, view), url(regex, view, ...), ...)</code>
   */
  @SuppressWarnings("JavadocReference")
  public static List<PyExpression> collectUrlPatterns(@NotNull final PsiElement element) {
    // Only the right-hand side of the statement that directly contains the element is read; e.g.
    // `urlpatterns = patterns('', ('^a/$', v), url('^b/$', w))` yields [v, w].
    final PyExpression assignedValue = getAssignedValue(element);
    if (assignedValue instanceof PyCallExpression && ((PyCallExpression)assignedValue).isCalleeText("patterns")) {
      final PyExpression[] arguments = ((PyCallExpression) assignedValue).getArguments();
      // arguments[0] is the prefix
      final List<PyExpression> result = new ArrayList<PyExpression>();
      // Starts at 1 to skip the prefix; arguments that are neither two-item tuples nor `url(...)`
      // calls are ignored.
      for (int i = 1; i < arguments.length; i++) {
        // Strips redundant parentheses so `((regex, view))` is still seen as a tuple.
        final PyExpression expr = PyPsiUtils.flattenParens(arguments[i]);
        if (expr instanceof PyTupleExpression) {
          final PyExpression[] elements = ((PyTupleExpression)expr).getElements();
          // A tuple of any other length, such as (regex, view, kwargs), is skipped entirely.
          if (elements.length == 2) {
            result.add(elements[1]);
          }
        }
        else if (expr instanceof PyCallExpression && ((PyCallExpression) expr).isCalleeText("url")) {
          final PyExpression[] urlArguments = ((PyCallExpression) expr).getArguments();
          if (urlArguments.length >= 2) {
            // Extra `url` arguments such as kwargs or name are ignored; only the view is taken.
            result.add(urlArguments[1]);
          }
        }
      }
      return result;
    }
    return Collections.emptyList();
  }

  @Nullable
  private static PyExpression getAssignedValue(@NotNull PsiElement element) {
    // For `urlpatterns += patterns(...)` the added value is returned, so each augmented assignment
    // is examined on its own.
    final PsiElement parent = element.getParent();
    if (parent instanceof PyAssignmentStatement) {
      return ((PyAssignmentStatement)parent).getAssignedValue();
    }
    if (parent instanceof PyAugAssignmentStatement) {
      return ((PyAugAssignmentStatement)parent).getValue();
    }
    return null;
  }

  @Nullable
  public static String getTemplateNameForUrlPattern(PyExpression expression) {
    // `View.as_view(...)` is handled directly, and a one-argument wrapper call such as
    // `decorator(View.as_view())` is unwrapped recursively; any other expression, including a
    // plain view name, gives null.
    if (expression instanceof PyCallExpression) {
      final PyCallExpression callExpression = (PyCallExpression)expression;
      if (callExpression.isCalleeText("as_view")) {
        return getTemplateNameFromViewClass(callExpression);
      }
      final PyExpression[] arguments = callExpression.getArguments();
      if (arguments.length == 1 && arguments[0] instanceof PyCallExpression) {
        return getTemplateNameForUrlPattern(arguments[0]);
      }
    }
    return null;
  }

  /**
   * Tries to match template names based on the typical code of Django generic views.
   * Specifically, Django generic views when based on an object use the object name and the app name to form
   * the template name: <br/> app_name/object_name&lt;template_name_suffix&gt;.html
   */
  @Nullable
  private static String getTemplateNameFromViewClass(PyCallExpression expression) {
    // The callee must be qualified, as in `X.as_view`, and its qualifier must resolve to a class;
    // anything else gives null.
    final PyExpression callee = expression.getCallee();
    if (callee instanceof PyQualifiedExpression) {
      final PyExpression qualifier = ((PyQualifiedExpression) callee).getQualifier();
      if (qualifier instanceof PyReferenceExpression) {
        final PsiElement resolve = ((PyReferenceExpression) qualifier).getReference().resolve();
        if (resolve instanceof PyClass) {
          return getTemplateNameForGenericView(expression, (PyClass) resolve);
        }
      }
    }
    return null;
  }

  @Nullable
  private static String getTemplateNameForGenericView(PyCallExpression expression, PyClass cls) {
    // Only classes inheriting one of these two mixins, matched by qualified name, have a name
    // derived this way.
    if (cls.isSubclass("django.views.generic.list.MultipleObjectTemplateResponseMixin") ||
        cls.isSubclass("django.views.generic.detail.SingleObjectTemplateResponseMixin")) {
      // For each value, a keyword argument to `as_view` wins over the class attribute.
      String template_name_suffix = getStringArgument(expression, cls, "template_name_suffix");
      PyExpression model = getArgumentOrClassAttribute(expression, cls, "model");
      PyClass modelClass = getClassOfExpression(model);
      // Both parts are required; e.g. `ListView.as_view(model=Book, template_name_suffix='_list')`
      // with Book defined in a directory importable as `library` gives "library/book_list.html".
      if (template_name_suffix != null && modelClass != null) {
        PyQualifiedName appName =
          QualifiedNameFinder.findShortestImportableQName(modelClass.getContainingFile().getContainingDirectory());
        if (appName != null && appName.getComponentCount() > 0) {
          // Holds because getClassOfExpression returns null for a null expression, and modelClass
          // is non-null here.
          assert model != null;
          // The model part is the lowercased source text of the model expression as written, not
          // the resolved class name.
          return appName.getLastComponent() + "/" + model.getText().toLowerCase() + template_name_suffix + ".html";
        }
      }
    }
    return null;
  }

  @Nullable
  private static PyClass getClassOfExpression(@Nullable PyExpression expr) {
    if (expr == null) {
      return null;
    }
    // Only expressions whose inferred type is a class type yield a class; any other type gives
    // null.
    PyType type = expr.getType(TypeEvalContext.slow());
    if (type instanceof PyClassType) {
      return ((PyClassType)type).getPyClass();
    }
    return null;
  }

  @Nullable
  private static String getStringArgument(PyCallExpression expression, PyClass cls, final String argName) {
    return PyPsiUtils.strValue(getArgumentOrClassAttribute(expression, cls, argName));
  }

  @Nullable
  private static PyExpression getArgumentOrClassAttribute(PyCallExpression expression, PyClass cls, final String argName) {
    // The keyword argument is tried first, then the class attribute with that name, whose assigned
    // value is returned.
    PyExpression argument = expression.getKeywordArgument(argName);
    if (argument != null) {
      return argument;
    }
    PyTargetExpression classAttribute = cls.findClassAttribute(argName, true);
    if (classAttribute != null) {
      return classAttribute.findAssignedValue();
    }
    return null;
  }

  @Nullable
  private static RelatedItemLineMarkerInfo<PyFunction> createMarkerForFunction(PyFunction function) {
    // Returns on the first name that resolves to a Django template, so a function naming several
    // templates gets a marker for only the first one found.
    for (PyStringLiteralExpression templateNameExpression : TemplateManager.getTemplateNames(function)) {
      if (TemplateManager.isTemplateReference(templateNameExpression)) {
        for (PsiReference reference : templateNameExpression.getReferences()) {
          if (reference instanceof TemplateFileReference && DjangoUtil.hasDjangoTemplateExtension(((TemplateFileReference)reference).getText())) {
            final PsiElement resolve = reference.resolve();
            if (resolve instanceof DjangoTemplateFileImpl) {
              return createMarkerForTemplates(function, Lists.newArrayList((PsiFile)resolve));
            }
          }
        }
      }
    }
    return null;
  }

  @Nullable
  private static <T extends PsiElement> RelatedItemLineMarkerInfo<T> createMarkerForTemplateNames(T element, Collection<String> templateNames) {
    // A module is needed because templates are looked up through the module's TemplateManager.
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) {
      return null;
    }
    return createMarkerForTemplates(element, getTemplates(module, templateNames));
  }

  @Nullable
  private static <T extends PsiElement> RelatedItemLineMarkerInfo<T> createMarkerForTemplates(T element, List<PsiFile> templates) {
    // No marker is made for an empty list, so callers never add a marker with nothing to navigate
    // to.
    if (templates == null || templates.isEmpty()) {
      return null;
    }
    final PsiFile first = templates.iterator().next();
    final String templateName = first.getName();
    // The tooltip names the template only when there is exactly one; the literal and function
    // paths always pass a one-element list.
    final String tooltip = templates.size() == 1 ? DjangoBundle.message("goto-template-name", templateName) : DjangoBundle.message("goto-templates");
    // The marker covers the whole element, and the navigation handler and goto-related items list
    // every template in the list.
    return new RelatedItemLineMarkerInfo<T>(
      element,
      element.getTextRange(),
      htmlIcon,
      6,
      new ConstantFunction(tooltip),
      new DefaultGutterIconNavigationHandler<T>((Collection)templates, tooltip),
      GutterIconRenderer.Alignment.RIGHT,
      GotoRelatedItem.createItems(templates, "Templates")
    );
  }

  /**
   * Names with no matching template are dropped, and input order is kept, so the first found
   * template becomes the tooltip name.
   */
  private static List<PsiFile> getTemplates(@NotNull Module module, @NotNull Collection<String> templateNames) {
    final TemplateManager manager = TemplateManager.getInstance(module);
    List<PsiFile> result = new ArrayList<PsiFile>();
    for (String templateName : templateNames) {
      final PsiFile psiFile = manager.getTemplate(templateName);
      if (psiFile != null) {
        result.add(psiFile);
      }
    }
    return result;
  }
}
