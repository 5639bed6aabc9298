/*
 * Works out the web URL path at which a Django template or view is served. It starts from
 * references to a template, moves to the urls.py entry that reaches it, and then climbs through
 * urls files that reference the previous one until it reaches the root URLconf. The URL regex of
 * each entry is stripped of anchors and joined into a relative path. Results are cached per
 * element, and the files used during a lookup are recorded in myUsedFilesSet. A VFS listener
 * clears the whole cache when any recorded file changes. getDjangoUrlPath puts a localhost base
 * URL and port in front of the path.
 */
package com.jetbrains.django.lang.template;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SofterReference;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyImportStatementBase;
import com.jetbrains.python.psi.PyStringLiteralUtil;
import com.jetbrains.python.psi.PyTupleExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoWebUrlEvaluator {

  /**
   * Values are held in SofterReference, so an entry can be dropped under memory pressure. A
   * cleared reference is treated as a cache miss and the path is computed again.
   */
  private final Map<PsiElement, SofterReference<String>> myCache = Maps.newHashMap();
  /**
   * Holds the files consulted while building cached paths. A change to any of them makes every
   * cached path invalid.
   */
  private final Set<VirtualFile> myUsedFilesSet = Sets.newHashSet();

  public DjangoWebUrlEvaluator() {
    final MessageBus messageBus = ApplicationManager.getApplication().getMessageBus();
    final MessageBusConnection connection = messageBus.connect();
    // The subscription is application-wide, so events from any project reach this listener.
    connection.subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener.Adapter() {
      public void after(@NotNull List<? extends VFileEvent> events) {
        for (VFileEvent event : events) {
          // One matching event is enough to clear everything, so the loop stops at the first
          // match.
          if (myUsedFilesSet.contains(event.getFile())) {
            clearCache();
            break;
          }
        }
      }
    });
  }

  private void clearCache() {
    // Both are cleared together so that the set only tracks files behind entries that are still
    // cached.
    myCache.clear();
    myUsedFilesSet.clear();
  }

  public static DjangoWebUrlEvaluator getInstance(Project project) {
    return ServiceManager.getService(project, DjangoWebUrlEvaluator.class);
  }

  /**
   * Index 0 is the urls entry closest to the template. Each later entry is a reference in a parent
   * urls file to the file of the entry before it.
   */
  private List<NavigatablePsiElement> computeUrlReferences(PsiElement element) {
    List<NavigatablePsiElement> urlReferences = Lists.newArrayList();
    // get reference from urls to template if it's a template
    if (element instanceof PsiFile) {
      NavigatablePsiElement ex = getReferenceFromUrlsToTemplate((PsiFile)element);
      if (ex != null) {
        urlReferences.add(ex);
      }
    }
    // start search from this reference
    if (!urlReferences.isEmpty()) {
      // Each step searches all urls files for a reference to the file of the last entry. If none
      // is found, the chain gathered so far is returned even though it never reached the root.
      while (!isRootConf(DjangoPsiUtil.getFile(urlReferences.get(urlReferences.size() - 1)))) {
        PyExpression refFromUrl =
          searchForReferenceInAllUrlsFiles(DjangoPsiUtil.getFile(urlReferences.get(urlReferences.size() - 1)));
        if (refFromUrl == null) return urlReferences;
        urlReferences.add(refFromUrl);
      }
    }
    return urlReferences;
  }

  /**
   * A file counts as root when it has no module or no root URLconf setting, and both cases end the
   * chain. If the setting names a file that can't be found, the result is false.
   */
  private static boolean isRootConf(@NotNull PsiFile file) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(file);
    if (module == null) {
      return true;
    }

    final String rootConfExpr = DjangoSettingsPy.getRootUrlconf(module);
    if (rootConfExpr != null) {
      PsiFile rootUrl = DjangoPsiUtil.findFileInRoots(rootConfExpr, file);
      return rootUrl != null && fileEquals(file, rootUrl);
    }
    return true;
  }

  private static boolean fileEquals(PsiFile file, PsiFile rootUrl) {
    // Files are compared by virtual-file path. If either file or its virtual file is missing, the
    // files are never equal.
    if (file == null || rootUrl == null || file.getVirtualFile() == null || rootUrl.getVirtualFile() == null) return false;
    return rootUrl.getVirtualFile().getPath().equals(file.getVirtualFile().getPath());
  }

  /**
   * Returns the url path of the element in the web project,
   * cached per element.
   */
  @Nullable
  public String getRelativePath(PsiElement element) {
    // Modules without the Django facet return null before the cache is consulted.
    if (!DjangoFacet.isPresent(ModuleUtilCore.findModuleForPsiElement(element))) return null;

    final SofterReference<String> resultRef = myCache.get(element);
    if (resultRef != null && resultRef.get() != null) {
      return resultRef.get();
    }

    List<NavigatablePsiElement> list = computeUrlReferences(element);
    // Failures are not cached, so an element with no chain is computed again on every call.
    if (list == null || list.size() == 0){
      return null;
    }

    final String path = getRelativePath(0, list);
    if (path == null) return null;

    myCache.put(element, new SofterReference<>(path));
    return path;
  }

  @Nullable
  private static String getRelativePath(int i, @NotNull List<NavigatablePsiElement> list) {
    // Recursion adds each entry's path after the path of its parent chain. For entries "^detail/$"
    // at index 0 and "^blog/" at index 1, index 1 gives "" + "blog/", and index 0 gives
    // "blog/detail/". A single null pattern makes the whole result null.
    if (i < list.size()) {
      final String regexp = getWebPath(getUrlPatternRegexp(list.get(i)));
      final String result = getRelativePath(i + 1, list);
      if (regexp != null && result != null) {
        return result + regexp;
      }
      else {
        return null;
      }
    }
    return "";
  }

  @Nullable
  public String getDjangoUrlPath(PsiElement element, int port) {
    // A null relative path gives a null URL.
    return getDjangoUrl(getRelativePath(element), port);
  }

  @Nullable
  private NavigatablePsiElement getReferenceFromUrlsToTemplate(PsiFile file) {
    
    // The first template reference that leads to a urls entry wins. The file containing that
    // reference is recorded so that changes to it invalidate the cache.
    final TypeEvalContext context = TypeEvalContext.userInitiated(file.getProject(), file);
    Set<NavigatablePsiElement> references = DjangoTemplateManager.getTemplateReferences(file, null, context);
    for (NavigatablePsiElement expr : references) {
      final NavigatablePsiElement el = getReferenceFromUrls(expr);
      if (el != null) {
        myUsedFilesSet.add(expr.getContainingFile().getVirtualFile());
        return el;
      }
    }
    return null;
  }

  @Nullable
  private NavigatablePsiElement getReferenceFromUrls(NavigatablePsiElement expr) {
    if (expr.getContainingFile() != null) {
      String fileName = expr.getContainingFile().getName();
      // Inside urls.py, if the reference sits in a call other than the URL_PATTERNS_FUNCTION or
      // URL_FUNCTION callees, that call is returned. Otherwise the reference itself is returned.
      if ("urls.py".equals(fileName)) {
        PyCallExpression call = PsiTreeUtil.getParentOfType(expr, PyCallExpression.class);
        if (call != null && call.getCallee() != null &&
            !call.isCallee(DjangoFQNamesProvider.URL_PATTERNS_FUNCTION, DjangoFQNamesProvider.URL_FUNCTION)) {
          return call;
        }
        return expr;
      }
    }
    
    // if we are in a view function, find the reference to this view function in urls files
    PyFunction func = PsiTreeUtil.getParentOfType(expr, PyFunction.class);
    // A reference inside a function is treated as a view function, and the search looks for
    // references to that function in urls files.
    if (func != null) {
      return searchForReferenceInAllUrlsFiles(func);
    }

    // A template name set inside a view class leads to a search for references to that class
    // instead.
    if (TemplateParametersEvaluator.isTemplateNameInViewClass(expr)) {
      final PyClass clazz = PsiTreeUtil.getParentOfType(expr, PyClass.class);
      if (clazz != null) return searchForReferenceInAllUrlsFiles(clazz);
    }

    return null;
  }

  @Nullable
  private PyExpression searchForReferenceInAllUrlsFiles(PsiNamedElement element) {
    final Set<PyFile> urlFiles = Sets.newHashSet();
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) return null;

    final DjangoModelApi modelApi = DjangoModelApi.create(module);
    if (modelApi == null) return null;

    // The search scope is limited to the urls files collected from the model API cache.
    modelApi.collectAllUrlsFromCache(urlFiles);
    final Ref<PyExpression> expr = Ref.create();
    ReferencesSearch.search(
      element,
      GlobalSearchScope.filesScope(
        element.getProject(), Collections2.transform(urlFiles, new Function<PyFile, VirtualFile>() {
          @Override
          public VirtualFile apply(@Nullable PyFile input) {
            return input != null ? input.getVirtualFile() : null;
          }
        })
      )
    ).forEach(reference -> {
      if (reference != null) {
        final PsiElement el = reference.resolve();
        // not from import statement
        if (PsiTreeUtil.getParentOfType(el, PyImportStatementBase.class) == null) {
          PsiElement referenceElement = reference.getElement();
          if (referenceElement instanceof PyExpression) {
            // The urls file holding the match is recorded so that edits to it clear the cache.
            myUsedFilesSet.add(referenceElement.getContainingFile().getVirtualFile());
            expr.set((PyExpression)referenceElement);
            return true;
          }
        }
      }
      return false;
    });

    return expr.get();
  }

  @Nullable
  private static PyExpression getUrlPatternRegexp(NavigatablePsiElement expr) {
    // The pattern is the first argument of a url call, or the first element of a tuple-style
    // entry. Any other shape yields null.
    PyCallExpression urlCall = DjangoPsiUtil.getUrlCall(expr,
                                                        TypeEvalContext.userInitiated(expr.getProject(), expr.getContainingFile()));
    if (urlCall != null) {
      return urlCall.getArguments()[0];
    }
    final PyTupleExpression tuple = DjangoPsiUtil.getTuple(expr);
    if (tuple != null) {
      return tuple.getElements()[0];
    }
    return null;
  }

  @Nullable
  private static String getWebPath(@Nullable PyExpression expr) {
    String value = PyStringLiteralUtil.getStringValue(expr);
    if (value != null) {
      // Every '^' and '$' is removed, and then a leading '/' is trimmed. For example, "^/blog/$"
      // becomes "blog/".
      value = value.replace("$", "").replace("^", "");
      value = StringUtil.trimStart(value, "/");
    }
    return value;
  }

  @Nullable
  static String getDjangoUrl(@Nullable String path, int port) {
    if (path == null) return null;
    return "http://localhost:" + port + "/" + path;
  }
}
