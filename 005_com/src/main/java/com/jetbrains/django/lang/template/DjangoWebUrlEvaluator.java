package com.jetbrains.django.lang.template;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.TemplateManager;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyImportStatementBase;
import com.jetbrains.python.psi.PyLiteralExpression;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTupleExpression;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Derives the dev-server URL of a file by following url pattern references from the file up to
 * ROOT_URLCONF.
 */
public class DjangoWebUrlEvaluator {

  /**
   * File in question for which we are looking for url.
   */
  private final PsiElement element;
  /**
   * Lazily filled on first call and never recomputed afterwards.
   */
  private List<PyExpression> urlReferences;

  public DjangoWebUrlEvaluator(PsiElement element) {
    this.element = element;
  }

  /**
   * Referenced links to the file beginning from currently edited file and ending with ROOT_URLCONF.
   * The list is ordered from edited file to ROOT_URLCONF, so the last is ROOT_URLCONF.
   *
   * @return list of referencing url expressions, from the current file's one to the ROOT_URLCONF's one.
   */
  @SuppressWarnings({"unchecked"})
  public List<PyExpression> getUrlReferences() {
    // The local list shadows the field until it is stored. A file with no url expression caches an
    // empty list.
    if (urlReferences == null) {
      List<PyExpression> urlReferences = Lists.newArrayList();
      if (element instanceof PsiFile) {
        PyExpression expression = findUrlConfExpression((PsiFile)element);
        if (expression != null) {
          urlReferences.add(expression);
        }
      }
      if (urlReferences.size() > 0) {
        // Each step finds a url expression in some url file that references the file holding the
        // previous expression. It stops when that file is the root conf or nothing references it.
        while (!isRootConf(DjangoPsiUtil.getFile(urlReferences.get(urlReferences.size() - 1)))) {
          PyExpression expression = findReferencingUrl((PsiNamedElement)DjangoPsiUtil.getFile(
            urlReferences.get(urlReferences.size() - 1)));
          if (expression == null) {
            break;
          }
          else {
            urlReferences.add(expression);
          }
        }
      }
      this.urlReferences = urlReferences;
    }
    return urlReferences;
  }

  @Nullable
  private Module getModule() {
    return ModuleUtil.findModuleForPsiElement(element);
  }

  private boolean isRootConf(@NotNull PsiFile psiFile) {
    final Module module = getModule();
    // Without a module every file counts as root, so the chain stops immediately.
    if (module == null)
      return true;
    final PyExpression rootUrlConfExpr = DjangoSettingsPy.getSettingExpression(module, "ROOT_URLCONF");
    if (rootUrlConfExpr != null) {
      // The setting's string value is resolved to a file relative to the roots of psiFile.
      final PsiFile anchor = DjangoPsiUtil.findFileInRoots(PythonStringUtil.getStringValue(rootUrlConfExpr), psiFile);
      return anchor != null && isSameFile(psiFile, anchor);
    }
    // Without a ROOT_URLCONF setting every file counts as root.
    return true;
  }

  private static boolean isSameFile(PsiFile file1, PsiFile file2) {
    if (file1 == null || file2 == null || file1.getVirtualFile() == null || file2.getVirtualFile() == null)
      return false;
    // Files are compared by virtual file path, not by PSI identity.
    return file2.getVirtualFile().getPath().equals(file1.getVirtualFile().getPath());
  }

  private static List<PyExpression> emptyList() {
    return Lists.newArrayList();
  }

  /**
   * Evaluates current file url.
   *
   * @return null if path cannot be evaluated and ending string otherwise
   */
  @Nullable
  public String getRelativePath() {
    if (!DjangoFacet.isPresent(getModule()))
      return null;
    final List<PyExpression> urlReferences = getUrlReferences();
    if (urlReferences == null || urlReferences.size() == 0)
      return null;

    // Index 0 is the innermost pattern, so the root's pattern ends up first. Example:
    // ["^detail/$", "^blog/"] gives "blog/detail/".
    return buildRelativePath(0, urlReferences);
  }

  @Nullable
  private static String buildRelativePath(int startFrom, @NotNull List<PyExpression> references) {
    if (startFrom < references.size()) {
      // compute argument
      String url = normalizeUrlPath(getUrlArgument(references.get(startFrom)));
      // path built from the following references
      String built = buildRelativePath(startFrom + 1, references);
      // One segment that cannot be evaluated makes the whole path null.
      if (url == null || built == null)
        return null;
      else
        return built + url;
    }
    else {
      return "";
    }
  }

  /**
   * Evaluates url as string on provided port.
   *
   * @param port port on which django server will start
   * @return null if path cannot be evaluated and string like http://localhost:<port>/url/path otherwise
   */
  @Nullable
  public String getDjangoUrlPath(int port) {
    return getDjangoUrl(getRelativePath(), port);
  }

  /**
   * Finds the url expression referencing the file.
   *
   * @param file to search
   * @return found expression.
   */
  @Nullable
  private static PyExpression findUrlConfExpression(PsiFile file) {
    List<PyLiteralExpression> referenced = TemplateManager.getReferences(file);
    // scan all references and find activating expression
    // expression starts activation
    // when it is in template file, any reference to template in project is the anchor
    // when it is in view, the view (function, method) to which this template belongs to is the anchor
    for (PyLiteralExpression expression : referenced) {
      PyExpression urlExpression = toUrlExpression(expression);
      if (urlExpression != null)
        return urlExpression;
    }
    return null;
  }

  @Nullable
  private static PyExpression toUrlExpression(PyExpression expression) {
    // Only files named exactly urls.py count. A literal inside url() or patterns() is returned
    // itself; inside any other call, the enclosing call is returned.
    if (expression.getContainingFile() != null && "urls.py".equals(expression.getContainingFile().getName())) {
      PyCallExpression call = PsiTreeUtil.getParentOfType(expression, PyCallExpression.class);
      if (call != null && call.getCallee() != null) {
        if ("url".equals(call.getCallee().getName()) || "patterns".equals(call.getCallee().getName())) {
          return expression;
        }
        else {
          return call;
        }
      }
      else {
        return expression;
      }
    }
    else {
      // A template used inside a view function maps to the url expression referencing that
      // function.
      PyFunction function = PsiTreeUtil.getParentOfType(expression, PyFunction.class);
      if (function != null) {
        return findReferencingUrl(function);
      }
      else {
        // Outside functions, only a template name in a view class maps to that class's url
        // expression.
        if (TemplateParametersEvaluator.isTemplateNameInViewClass(expression)) {
          PyClass pyClass = PsiTreeUtil.getParentOfType(expression, PyClass.class);
          if (pyClass != null) {
            return findReferencingUrl(pyClass);
          }
          else
            return null;
        }
      }
    }

    return null;
  }

  @Nullable
  private static PyExpression findReferencingUrl(PsiNamedElement element) {
    final Set<PyFile> files = Sets.newHashSet();
    final Module module = ModuleUtil.findModuleForPsiElement(element);
    if (module == null)
      return null;  // can be referenced only in the module
    TemplateManager.getInstance(module).collectUrlFiles(files);
    final ReferenceFinder referenceFinder = new ReferenceFinder(element);
    for (PyFile urlFile : files) {
      urlFile.accept(referenceFinder);
    }
    return referenceFinder.getResult();
  }

  @Nullable
  private static PyExpression getUrlArgument(PyExpression expression) {
    // Returns the first argument of url() or the first element of a patterns() tuple.
    if (DjangoPsiUtil.getPatternCall(expression) != null) {
      // cases:
      // url(r"^foo", view)
      // urlpatterns += patterns('', (r"^foo", view))
      PyCallExpression urlCall = DjangoPsiUtil.getUrlCall(expression);
      if (urlCall != null) {
        return urlCall.getArguments()[0];
      }
      else {
        PyTupleExpression tupleExpression = DjangoPsiUtil.getTuple(expression);
        if (tupleExpression != null)
          return tupleExpression.getElements()[0];
        else
          return null;
      }
    }
    return null;
  }

  @Nullable
  private static String normalizeUrlPath(@Nullable PyExpression expression) {
    String value = PythonStringUtil.getStringValue(expression);
    if (value != null) {
      // Every ^ and $ is removed, not only leading and trailing anchors; then one leading slash is
      // cut. Example: "^/blog/$" gives "blog/".
      value = value.replace("$", "").replace("^", "");
      if (value.startsWith("/"))
        value = value.substring(1);
    }
    return value;
  }

  @Nullable
  static String getDjangoUrl(@Nullable String relativeUrl, int port) {
    if (relativeUrl == null)
      return null;
    return "http://localhost:" + port + "/" + relativeUrl;
  }

  /**
   * Records the first expression in the visited url files whose reference resolves to the target,
   * then stops descending. Files come from a HashSet, so which match wins among several is not
   * fixed.
   */
  private static class ReferenceFinder extends PyRecursiveElementVisitor {
    private PyExpression result;
    private final PsiNamedElement target;
    private boolean searching = true;

    private ReferenceFinder(PsiNamedElement target) {
      this.target = target;
    }

    @Override
    public void visitPyReferenceExpression(PyReferenceExpression node) {
      checkReferences(node);
    }

    @Override
    public void visitElement(PsiElement element) {
      if (searching)
        super.visitElement(element);
    }

    @Override
    public void visitPyStringLiteralExpression(PyStringLiteralExpression node) {
      checkReferences(node);
    }

    private void checkReferences(PyExpression node) {
      // prevent to resolve imports
      if (PsiTreeUtil.getParentOfType(node, PyImportStatementBase.class) != null)
        return;
      PsiReference[] references = node.getReferences();
      for (PsiReference reference : references) {
        // reference to function represents ReferenceExpression over resolved function
        if (reference.resolve() == target) {
          result = node;
          searching = false;
        }
      }
    }

    public PyExpression getResult() {
      return result;
    }
  }
}
