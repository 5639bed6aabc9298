/*
 * Finds a module's Django template, static and media folders from its settings and installed apps,
 * and finds the Python string literals that name templates. Folder lookups read settings
 * expressions and evaluate them to paths. Each path is resolved first as an absolute path, then
 * relative to the settings file's directory. Reference search walks every views.py and urls.py in
 * the project with a visitor that keeps literals judged to be template names. It then matches them
 * against a template's path relative to its innermost template root. Instances are per-module
 * services obtained through getInstance.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.PythonDataflowUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyLiteralExpression;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.impl.PyPathEvaluator;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.resolve.QualifiedNameResolverImpl;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps nothing but the module; every lookup below recomputes its answer from settings and
 * services on each call.
 */
public class TemplateManager {
  public TemplateManager(@NotNull Module aModule) {
    myModule = aModule;
  }

  @Nullable
  public PsiFile getTemplate(@NotNull String templateName) {
    // Folders are tried in getTemplatesFolderList order, so a name found in a settings template
    // dir shadows the same name in configured or app template folders.
    for (VirtualFile folder : getTemplatesFolderList()) {
      final VirtualFile templateFile = folder.findFileByRelativePath(templateName);
      if (templateFile != null) {
        // The first folder containing the relative path ends the search, even if no PSI file is
        // found for it.
        return PsiManager.getInstance(myModule.getProject()).findFile(templateFile);
      }
    }
    return null;
  }

  /**
   * @return all possible django template folders where template search will be performed.
   */
  @NotNull
  public List<VirtualFile> getTemplatesFolderList() {
    List<VirtualFile> result = Lists.newArrayList();
    result.addAll(getSettingsTemplateDirs());
    result.addAll(getConfigurationTemplatesFolders());

    // App template folders join the list only when one of these two loader names is listed,
    // matched as exact strings.
    List<String> templateLoaders = DjangoSettingsPy.getTemplateLoaders(myModule);
    if (templateLoaders.contains("django.template.loaders.app_directories.load_template_source") ||
        templateLoaders.contains("django.template.loaders.app_directories.Loader")) {
      result.addAll(getAppTemplatesFolders());
    }
    // Removes repeats so a folder named both in settings and in the module's template
    // configuration is searched once.
    ContainerUtil.removeDuplicates(result);
    return result;
  }

  /**
   * @return all possible static folders where static file search will be performed.
   */
  @NotNull
  public List<VirtualFile> getStaticFolderList() {
    List<VirtualFile> result = Lists.newArrayList();
    // Order is STATICFILES_DIRS entries, then STATIC_ROOT, then app static folders; unlike the
    // template list, duplicates are not removed here.
    result.addAll(getStaticfilesDirs());
    VirtualFile staticRoot = getStaticRoot();
    if (staticRoot != null) result.add(staticRoot);
    result.addAll(getAppStaticFolders());
    return result;
  }

  /**
   * @return all possible media folders where search will be performed.
   */
  @NotNull
  public List<VirtualFile> getMediaFolderList() {
    List<VirtualFile> result = Lists.newArrayList();
    // The list holds at most one folder, MEDIA_ROOT, and only when it resolves.
    final VirtualFile mediaRoot = getMediaRoot();
    if (mediaRoot != null) {
      result.add(mediaRoot);
    }
    return result;
  }

  @NotNull
  public List<VirtualFile> getConfigurationTemplatesFolders() {
    // These come from the module's template-language configuration, not from Django settings.
    return TemplatesService.getInstance(myModule).getTemplateFolders();
  }

  public Collection<VirtualFile> getStaticfilesDirs() {
    return resolveFiles(DjangoSettingsPy.getStaticfilesDirs(myModule));
  }

  public Collection<VirtualFile> getSettingsTemplateDirs() {
    return resolveFiles(DjangoSettingsPy.getTemplateDirs(myModule));
  }


  /**
   * Entries whose path evaluates to empty or does not resolve are skipped without notice, so the
   * result can be shorter than the input array.
   */
  private Collection<VirtualFile> resolveFiles(PyExpression[] staticfilesDirs) {
    List<VirtualFile> result = Lists.newArrayList();
    for (PyExpression expression : staticfilesDirs) {
      String path = PyPathEvaluator.evaluate(expression);
      VirtualFileSystem fs = expression.getContainingFile().getVirtualFile().getFileSystem();
      VirtualFile staticFile = resolveFile(path, fs);
      if (staticFile != null) {
        result.add(staticFile);
      }
    }
    return result;
  }

  @Nullable
  public VirtualFile getStaticRoot() {
    return findSettingFile("STATIC_ROOT");
  }

  @Nullable
  public VirtualFile getMediaRoot() {
    return findSettingFile("MEDIA_ROOT");
  }

  public @Nullable String getMediaUrl() {
    PyExpression expression = DjangoSettingsPy.getSettingExpression(myModule, "MEDIA_URL");
    if (expression == null) return null;
    // Null when MEDIA_URL is not set; otherwise the setting's string value as computed by
    // PythonStringUtil.
    return PythonStringUtil.getStringValue(expression);
  }

  @Nullable
  private VirtualFile findSettingFile(String settingName) {
    VirtualFile result;
    // Null when the setting is absent; a settings expression with no backing virtual file falls
    // back to the local file system.
    PyExpression expression = DjangoSettingsPy.getSettingExpression(myModule, settingName);
    if (expression != null) {
      String path = PyPathEvaluator.evaluate(expression);
      final VirtualFile file = expression.getContainingFile().getVirtualFile();
      result = resolveFile(path, file != null ? file.getFileSystem() : LocalFileSystem.getInstance());
    }
    else  {
      return null;
    }
    return result;
  }

  @Nullable
  private VirtualFile resolveFile(String path, VirtualFileSystem fs) {
    // Null and empty paths resolve to nothing rather than to the file system root.
    if (StringUtil.isEmpty(path)) return null;
    // Tries the path as absolute first; if missing, retries it relative to the settings file's
    // folder, e.g. "templates" with /proj/site/settings.py gives /proj/site/templates.
    VirtualFile file = fs.findFileByPath(path);
    if (file == null) {
      PyFile settingsFile = DjangoSettingsPy.getSettingsFile(myModule);
      if (!StringUtil.isEmpty(path) && settingsFile != null && settingsFile.getVirtualFile() != null) {
        final VirtualFile parent = settingsFile.getVirtualFile().getParent();
        file = parent.findFileByRelativePath(path);
      }
    }
    return file;
  }

  public static TemplateManager getInstance(@NotNull Module module) {
    // One instance per module, supplied by the module service registration.
    return ModuleServiceManager.getService(module, TemplateManager.class);
  }

  /**
   * Walks the whole function body, nested elements included, and returns every literal that
   * isTemplateReference accepts.
   */
  public static Set<PyStringLiteralExpression> getTemplateNames(PyFunction function) {
    TemplateReferenceCollector visitor = new TemplateReferenceCollector();
    function.accept(visitor);
    return visitor.getLiterals();
  }

  public static boolean isTemplateReference(PyStringLiteralExpression literal) {
    // Both must hold: the string has a Django template extension and it sits where a template name
    // is expected; the cheap extension check runs first.
    return DjangoUtil.hasDjangoTemplateExtension(literal.getStringValue()) && isTemplateReferenceExpected(literal);
  }

  public static boolean isTemplateReferenceExpected(PyStringLiteralExpression literal) {
    // Four direct syntactic contexts are checked before the slower dataflow search over calls.
    if (TemplateParametersEvaluator.isTemplateValueInPatternsCall(literal)) return true;
    if (TemplateParametersEvaluator.isTemplateValueInRenderDecorated(literal)) return true;
    if (TemplateParametersEvaluator.isTemplateNameArg(literal)) return true;
    if (TemplateParametersEvaluator.isTemplateNameInViewClass(literal)) return true;

    Project project = literal.getProject();
    final Module[] modules = ModuleManager.getInstance(project).getModules();
    // The template language comes from the project's first module, whatever module the literal is
    // in; with no modules it stays null and the Mako check is skipped.
    TemplatesService templatesService = null;
    if (modules.length != 0)
      templatesService = TemplatesService.getInstance(modules[0]);

    // Calls the literal reaches as an argument; its argument position decides which call kinds
    // count.
    List<PyCallExpression> calls = PythonDataflowUtil.getCalls(literal);
    for (PyCallExpression call : calls) {
      final int argIndex = PyPsiUtils.findArgumentIndex(call, literal);
      // Position 0: the template name is the first argument of render, get_template, inclusion-tag
      // or render-decorator calls.
      if (argIndex == 0) {
        if (TemplateParametersEvaluator.isRenderMethod(call) || TemplateParametersEvaluator.isGetTemplateMethod(call) ||
            TemplateParametersEvaluator.isInclusionTag(call) || TemplateParametersEvaluator.isRenderDecorator(call))
          return true;
      }
      // Position 1: calls whose first argument is something else, as in Django's render(request,
      // "page.html").
      if (argIndex == 1) {
        if (TemplateParametersEvaluator.isDirectMethod(call) || TemplateParametersEvaluator.isTemplateResponse(call) ||
            TemplateParametersEvaluator.isShortcutsRender(call))
          return true;
      }
      // Mako templates count only as a filename= keyword argument, and only when the language is
      // exactly "Mako".
      if (templatesService != null &&
          templatesService.getTemplateLanguage().equals("Mako") &&
          literal.getParent() instanceof PyKeywordArgument &&
          "filename".equals(((PyKeywordArgument)literal.getParent()).getKeyword()) &&
          TemplateParametersEvaluator.isMakoTemplateCall(call)) {
        return true;
      }
    }
    return false;
  }

  private final Module myModule;

  /**
   * A null name gives an empty set; otherwise literals must equal the name exactly, e.g.
   * "blog/post.html".
   */
  public Set<PyLiteralExpression> getReferences(@Nullable String relativeName) {
    if (relativeName == null) return Collections.emptySet();
    Set<PyLiteralExpression> result = Sets.newHashSet();
    // Every candidate file is walked in full on each call; nothing is cached between calls.
    Set<PyFile> files = getViewAndUrlFiles();
    for (PyFile file : files) {
      TemplateReferenceCollector visitor = new TemplateReferenceCollector();
      file.accept(visitor);
      for (PyStringLiteralExpression literal: visitor.getLiterals()) {
        if (relativeName.equals(literal.getStringValue())) {
          result.add(literal);
        }
      }
    }
    return result;

  }

  private Set<PyFile> getViewAndUrlFiles() {
    // Modules without a Django facet search no files, so getReferences returns empty for them.
    if (DjangoFacet.getInstance(myModule) == null) return Collections.emptySet();

    Set<PyFile> result = Sets.newHashSet();
    addFilesByName(result, "views.py");
    collectUrlFiles(result);
    return result;
  }

  public void collectUrlFiles(Set<PyFile> files) {
    addFilesByName(files, "urls.py");
  }

  private void addFilesByName(Set<PyFile> result, String name) {
    Project project = myModule.getProject();
    // The index is queried over the whole project scope, not just this module.
    PsiFile[] psiFiles = FilenameIndex.getFilesByName(project, name, ProjectScope.getProjectScope(project));
    for (PsiFile file : psiFiles) {
      if (file instanceof PyFile) result.add((PyFile) file);
    }
  }

  /**
   * Literals accumulate across the walk, so each walk uses a fresh visitor.
   */
  private static class TemplateReferenceCollector extends PyRecursiveElementVisitor {
    private final Set<PyStringLiteralExpression> literals = Sets.newHashSet();

    @Override
    public void visitPyStringLiteralExpression(PyStringLiteralExpression expression) {
      if (isTemplateReference(expression)) {
        literals.add(expression);
      }
    }

    public Set<PyStringLiteralExpression> getLiterals() {
      return literals;
    }
  }

  public static Set<PyLiteralExpression> getReferences(@NotNull PsiFile file) {
    Module module = ModuleUtil.findModuleForPsiElement(file);
    // Files outside any module cannot be matched to settings, so they have no references.
    if (module == null) return Collections.emptySet();

    // When the file lies under no template root this is its absolute path, which template literals
    // seldom equal.
    String relativeName = getRelativeName(module, file);
    if (relativeName != null) {
      return getInstance(module).getReferences(relativeName);
    }
    return Collections.emptySet();
  }

  @Nullable
  public static String getRelativeName(@NotNull Module module, @NotNull PsiFile file) {
    TemplateManager manager = TemplateManager.getInstance(module);
    // The innermost matching root is chosen, giving the shortest relative name.
    final VirtualFile root = findContainingFolder(manager.getTemplatesFolderList(), file);
    if (root != null) {
      return VirtualFileUtil.getRelativePath(root, file.getVirtualFile());
    }
    final VirtualFile virtualFile = file.getVirtualFile();
    // Fallback to the absolute path; null when the file has no virtual file.
    return virtualFile != null ? virtualFile.getPath() : null;
  }

  @Nullable
  private static VirtualFile findContainingFolder(List<VirtualFile> roots, PsiFile file) {
    // distance is the length of the best prefix so far; starting at -1 lets the first match win.
    int distance = -1;
    VirtualFile result = null;

    final VirtualFile virtualFile = file.getVirtualFile();
    // Callers must pass files backed by a virtual file; the assertion is checked only with
    // assertions enabled.
    assert virtualFile != null;
    for (VirtualFile content : roots) {
      String contentPath = content.getPath();
      // The trailing slash stops root /a/t from matching /a/t2/x.html.
      if (!contentPath.endsWith("/"))
        contentPath += "/";
      // With roots /p/t and /p/t/sub and file /p/t/sub/a.html, both match, and "/p/t/sub/" wins
      // because it is longer.
      if (virtualFile.getPath().startsWith(contentPath) && contentPath.length() > distance){
        distance = contentPath.length();
        result = content;
      }
    }

    return result;
  }

  @NotNull
  public List<VirtualFile> getAppTemplatesFolders() {
    return getAppFolders("templates");
  }

  @NotNull
  public List<VirtualFile> getAppStaticFolders() {
    return getAppFolders("static");
  }

  @NotNull
  private List<VirtualFile> getAppFolders(@NotNull String folderName) {
    List<VirtualFile> result = new ArrayList<VirtualFile>();
    List<String> installedApps = DjangoSettingsPy.getInstalledApps(myModule);
    for (String appName : installedApps) {
      // App "blog.core" with "templates" becomes blog.core.templates; plain directories are also
      // accepted, not just packages.
      PyQualifiedName qname = PyQualifiedName.fromDottedString(appName).append(folderName);
      Collection<PsiDirectory> packages = new QualifiedNameResolverImpl(qname).withPlainDirectories().fromModule(myModule).resultsOfType(PsiDirectory.class);
      for (PsiDirectory dir : packages) {
        // Directories outside the project's content roots, such as those of library apps, are
        // dropped.
        if (ProjectRootManager.getInstance(myModule.getProject()).getFileIndex().isInContent(dir.getVirtualFile())) {
          result.add(dir.getVirtualFile());
        }
      }
    }
    return result;
  }
}
