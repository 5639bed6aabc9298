/*
 * Static helpers that link IDE modules, Django facets and Python SDKs to a Django project. One
 * path finds the Django project root, either from the facet's configured root path or by walking
 * up PSI parents to a directory holding manage.py. Another resolves dotted paths to files or
 * folders: first under that root, then through project and library roots, the qualified-name
 * resolver or the Python SDK. Other helpers locate settings and manage scripts, detect Django by
 * scanning SDK, library and content roots for a Django bin folder, and classify template files by
 * extension or by their Django template PSI. The only static field is the immutable NAMES set.
 */
package com.jetbrains.django.util;

import com.google.common.collect.ImmutableSet;
import com.intellij.facet.ProjectFacetManager;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.ide.highlighter.XHtmlFileType;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.jinja.template.DjangoTemplateLanguage;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.RootPolicy;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.openapi.vfs.VirtualFileUtil;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.patterns.StandardPatterns;
import com.intellij.patterns.StringPattern;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.Processor;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.model.applications.DjangoAppConfig;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyRequirement;
import com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;
import com.jetbrains.python.sdk.legacy.PythonSdkUtil;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

import static com.intellij.openapi.vfs.VirtualFileVisitor.limit;
import static com.intellij.python.requirements.PyRequirementsKt.pyRequirement;
import static com.jetbrains.django.codeInsight.DjangoSettingsPy.getInstalledApps;
import static com.jetbrains.django.util.VirtualFileUtil.findFile;
import static com.jetbrains.python.packaging.requirement.PyRequirementRelation.GTE;
import static com.jetbrains.python.psi.resolve.PyResolveImportUtil.fromFoothold;
import static com.jetbrains.python.psi.resolve.PyResolveImportUtil.fromModule;
import static com.jetbrains.python.psi.resolve.PyResolveImportUtil.fromSdk;
import static com.jetbrains.python.psi.resolve.PyResolveImportUtil.resolveQualifiedName;
import static com.jetbrains.python.sdk.legacy.PythonSdkUtil.findPythonSdk;

public class DjangoCoreUtil {

  /**
   * Exact file names accepted by the pattern from createDjangoStandardProjectFileNamePattern.
   */
  private static final Set<String> NAMES = ImmutableSet.of("urls.py", "manage.py", "settings.py", "views.py");

  protected DjangoCoreUtil() {
  }

  @NotNull
  public static PyRequirement createRequirementAtLeast(int major, int minor) {
    // The version is formatted as "major.minor", so (4, 2) gives the requirement Django >= 4.2.
    return pyRequirement("Django", GTE, "%s.%s".formatted(major, minor));
  }

  private static boolean isProjectRoot(@Nullable PsiFileSystemItem dir) {
    // Null items and plain files fail the instanceof test, so only a directory that directly
    // contains manage.py counts as a root.
    return dir instanceof PsiDirectory && ((PsiDirectory)dir).findFile("manage.py") != null;
  }

  @Nullable
  public static PsiDirectory getDjangoProjectRoot(@NotNull PsiFileSystemItem folder) {
    // Starts at folder itself, so a folder holding manage.py is its own root; the walk ends with
    // null past the top, and the cast holds because the loop only stops on null or a matching
    // PsiDirectory.
    PsiFileSystemItem f = folder;
    while (f != null && !isProjectRoot(f)) {
      f = f.getParent();
    }
    return (PsiDirectory)f;
  }

  @ApiStatus.Internal
  public static @NotNull @Unmodifiable List<Module> getDjangoModules(@NotNull Project project) {
    // The copy makes the result unmodifiable, as the annotation promises.
    return List.copyOf(ProjectFacetManager.getInstance(project).getModulesWithFacet(DjangoFacetType.ID));
  }

  /**
   * Returns the global search scope containing the module's dependencies and libraries, plus content roots
   */
  @ApiStatus.Internal
  public static @NotNull GlobalSearchScope getDjangoModuleScope(@NotNull Module module) {
    // The false argument leaves test scopes out of the dependency scope; the union then adds the
    // module's own content roots.
    return GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module, false).union(module.getModuleContentScope());
  }

  @ApiStatus.Internal
  @Nullable
  public static Module findDjangoModule(@NotNull PsiElement element) {
    // Order matters: an element inside a module is judged by that module's facet alone, with no
    // fallback to other modules. Otherwise a single Django module always wins, and with several,
    // the one whose scope holds the file is chosen.
    Module owningModule = ModuleUtilCore.findModuleForPsiElement(element);
    if (owningModule != null) {
      return DjangoFacet.isPresent(owningModule) ? owningModule : null;
    }
    List<Module> djangoModules = getDjangoModules(element.getProject());
    if (djangoModules.size() == 1) {
      return djangoModules.getFirst();
    }
    PsiFile containingFile = element.getContainingFile();
    // The original file is used so that a non-physical PSI copy still maps to its real virtual
    // file.
    VirtualFile virtualFile = containingFile != null ? containingFile.getOriginalFile().getVirtualFile() : null;
    if (virtualFile == null) {
      return null;
    }
    Module visibleFrom = null;
    for (Module djangoModule : djangoModules) {
      if (getDjangoModuleScope(djangoModule).contains(virtualFile)) {
        if (visibleFrom != null) {
          // Two or more matching modules are ambiguous, so null is returned; zero matches also end
          // in null below.
          return null; // visible from multiple modules
        }
        visibleFrom = djangoModule;
      }
    }
    return visibleFrom;
  }

  @Nullable
  public static String getDjangoProjectRoot(@NotNull Module module) {
    final DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet != null) {
      return ((DjangoFacetConfiguration)facet.getConfiguration()).getProjectRootPath();
    }

    return null;
  }

  @Nullable
  public static PsiFileSystemItem searchFileOrFolder(String path, PsiElement contextElement) {
    // The file lookup runs first, so a name that matches both a file and a folder resolves to the
    // file.
    PsiFileSystemItem fileOrFolder = searchFile(path, contextElement);
    if (fileOrFolder == null) {
      fileOrFolder = searchFolder(path, contextElement);
    }
    return fileOrFolder;
  }

  @Nullable
  public static PsiFile searchFile(String path, PsiElement contextElement) {
    // Project-relative lookup first, then the Python SDK libraries through getLibraryFile.
    PsiFile file = searchProjectFile(path, contextElement);
    if (file == null) {
      file = getLibraryFile(path, contextElement);
    }
    return file;
  }

  @Nullable
  public static PsiDirectory searchFolder(@NotNull String path, @NotNull PsiElement contextElement) {
    PsiDirectory file = searchProjectFolder(path, contextElement, null);
    if (file == null) {
      file = getLibraryFolder(path, contextElement);
    }
    return file;
  }

  @Nullable
  public static PsiFile searchProjectFile(String path, @NotNull PsiElement contextElement) {
    PsiDirectory djangoRoot = getDjangoProjectRoot(contextElement);
    PsiFile result;
    // When the first dot-separated part of the path equals the facet's project name, it is
    // stripped before the lookup under the Django root. For example, "mysite.app.views" in project
    // "mysite" is searched as "app.views". A null project name never equals, so the full path is
    // used.
    String projectName = PythonStringUtil.getFirstPrefix(path, ".");
    String elementProjectName = getProjectName(contextElement);
    if (projectName.equals(elementProjectName)) {
      result = searchInProject(djangoRoot, PythonStringUtil.removeFirstPrefix(path, "."));
    }
    else {
      result = searchInProject(djangoRoot, path);
    }
    if (result != null) {
      return result;
    }
    // look for full path in all libs and project
    result = DjangoPsiUtil.findFileInRoots(path, contextElement);
    return result;
  }

  @Nullable
  public static PsiDirectory searchProjectFolder(@NotNull String path, @NotNull PsiElement contextElement, @Nullable Module withModule) {
    PsiDirectory djangoRoot = getDjangoProjectRoot(contextElement);
    String viewsPath;
    String projectName = PythonStringUtil.getFirstPrefix(path, ".");
    String elementProjectName = getProjectName(contextElement);
    if (projectName.equals(elementProjectName)) {
      viewsPath = DjangoPythonUtil.toFolderPath(PythonStringUtil.removeFirstPrefix(path, "."));
    }
    else {
      viewsPath = DjangoPythonUtil.toFolderPath(path);
    }
    PsiDirectory result = DjangoPsiUtil.findFolder(djangoRoot, viewsPath);
    if (result != null) {
      return result;
    }

    QualifiedName qName = QualifiedName.fromDottedString(path);
    PyQualifiedNameResolveContext context =
      (ModuleUtilCore.findModuleForPsiElement(contextElement) == null) && withModule != null
      ? fromModule(withModule)
      : fromFoothold(contextElement);

    // The resolver may also return files or other elements; only the first PsiDirectory is kept,
    // and null is returned when none resolve.
    return StreamEx.of(resolveQualifiedName(qName, context))
      .select(PsiDirectory.class)
      .findFirst()
      .orElse(null);
  }

  @Nullable
  public static PsiFile searchInProject(PsiDirectory djangoRoot, String appPath) {
    // The dotted app path is turned into a file path by toFilePath before the child lookup under
    // djangoRoot.
    String viewsPath = DjangoPythonUtil.toFilePath(appPath);
    return DjangoPsiUtil.findChild(djangoRoot, viewsPath);
  }

  @Nullable
  public static PsiFile getLibraryFile(String path, PsiElement contextElement) {
    VirtualFile file = DjangoPythonUtil.findLibraryFile(DjangoPythonUtil.toFilePath(path), findPythonSdk(contextElement));
    // Virtual files that are no longer valid are rejected before the PSI lookup.
    return file != null && file.isValid() ? contextElement.getManager().findFile(file) : null;
  }

  @Nullable
  public static PsiDirectory getLibraryFolder(String path, PsiElement contextElement) {
    final VirtualFile file = DjangoPythonUtil.findLibraryFile(DjangoPythonUtil.toFolderPath(path), findPythonSdk(contextElement));
    return file != null ? contextElement.getManager().findDirectory(file) : null;
  }

  /**
   * Returns an empty string, not null, when the module is null, has no Django facet, or its manage
   * file cannot be resolved.
   */
  public static String getManageScript(@Nullable Module module) {
    if (module == null) return "";
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet != null) {
      final VirtualFile manageFile = DjangoCoreUtil.getManageFile(module);
      if (manageFile != null) {
        return manageFile.getPath();
      }
    }
    return "";
  }

  @Nullable
  public static String getDjangoAdmin(String sdkHome) {
    String admin = "django-admin.py";
    // Looks for the django-admin.py executable under the SDK home and returns null if
    // getExecutablePath finds none.
    Path path = PythonSdkUtil.getExecutablePath(Path.of(sdkHome), admin);
    return path != null ? path.toString() : null;
  }

  @RequiresBackgroundThread(generateAssertion = false)
  @Nullable
  public static VirtualFile getSettingsFile(@NotNull Module module) {
    DjangoFacet facet = DjangoFacet.getInstance(module);
    // Returns null when the module has no Django facet; otherwise the facet overload does the
    // work.
    if (facet == null) return null;
    return getSettingsFile(facet);
  }

  @RequiresBackgroundThread(generateAssertion = false)
  @Nullable
  public static VirtualFile getSettingsFile(@NotNull DjangoFacet facet) {
    // The configured settings path is resolved against the configured project root folder.
    return resolveFileFromDjangoProjectRoot(facet.getConfiguration().getProjectRootFolderFile(), facet.getConfiguration().getSettingsFilePath());
  }

  @Nullable
  public static VirtualFile getManageFile(@NotNull Module module) {
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet != null) {
      return resolveFileFromDjangoProjectRoot(facet.getConfiguration().getProjectRootFolderFile(), facet.getConfiguration().getManageFilePath());
    }
    return null;
  }

  @RequiresBackgroundThread(generateAssertion = false)
  @Nullable
  private static VirtualFile resolveFileFromDjangoProjectRoot(@Nullable VirtualFile djangoProjectRoot, @NotNull String filePath) {
    // Without a configured root folder there is nothing to resolve against, so null is returned
    // before VirtualFileUtil is called.
    if (djangoProjectRoot == null) {
      return null;
    }
    return VirtualFileUtil.resolveFromRootOrRelative(djangoProjectRoot, filePath);
  }

  public static Map<String, String> addModuleToEnv(@NotNull Module module, @NotNull Map<String, String> envs, @Nullable VirtualFile file, @NotNull String envName) {
    // Puts an entry into the caller's map and returns that same map; a null file leaves it
    // unchanged.
    if (file != null) {
      final String moduleToImport = getImportableModule(module, file);
      envs.put(envName, moduleToImport);
    }
    return envs;
  }

  public static String getSettingsModule(@NotNull Module module) {
    final VirtualFile settingsFile = getSettingsFile(module);
    if (settingsFile != null) {
      return getImportableModule(module, settingsFile);
    }
    // Without a resolvable settings file the plain module name "settings" is the fallback.
    return "settings";
  }

  public static String getImportableModule(@NotNull Module module, @NotNull VirtualFile file) {
    String moduleToImport = QualifiedNameFinder.findShortestImportableName(module, file);
    if (moduleToImport == null) {
      // If no importable name is found, the bare file name is used, so "settings.py" becomes
      // "settings".
      moduleToImport = FileUtilRt.getNameWithoutExtension(file.getName());
    }
    return moduleToImport;
  }

  public static boolean isDjangoAvailable(@NotNull Module module, String sdkHome) {
    // Django counts as available when the top-level name "django" resolves to at least one element
    // in the context of the SDK found at sdkHome; an unknown SDK path gives false.
    Sdk pythonSdk = PythonSdkUtil.findSdkByPath(sdkHome);
    if (pythonSdk == null) return false;
    PyQualifiedNameResolveContext context = fromSdk(module.getProject(), pythonSdk);
    List<PsiElement> results = resolveQualifiedName(QualifiedName.fromDottedString("django"), context);
    return !results.isEmpty();
  }

  @NotNull
  public static List<String> getDjangoVersionParts(@NotNull PyPackage djangoPackage) {
    // Splits on dots, so version "4.2.7" yields ["4", "2", "7"].
    return StringUtil.split(djangoPackage.getVersion(), ".");
  }

  /**
   * Visitor that keeps the first non-directory named manage.py; returning false from process stops
   * the traversal, so later matches are not seen.
   */
  private static class ManageFileFinder implements Processor<VirtualFile> {
    private VirtualFile myManageFile;

    @Override
    public boolean process(VirtualFile file) {
      if (!file.isDirectory() && "manage.py".equals(file.getName())) {
        myManageFile = file;
        return false;
      }
      return true;
    }
  }

  public static StringPattern createDjangoStandardProjectFileNamePattern() {
    // Matches only names exactly equal to an entry of NAMES.
    return StandardPatterns.string().oneOf(NAMES);
  }

  @Nullable
  public static String getDjangoPath(Sdk sdk) {
    // Only the SDK's CLASSES roots are scanned.
    final VirtualFile[] roots = sdk.getRootProvider().getFiles(OrderRootType.CLASSES);
    return getDjangoPath(roots);
  }

  @Nullable
  private static String getDjangoPath(VirtualFile[] roots) {
    // Roots are checked in order and the first match wins. On Linux a root named python-django
    // with a bin child returns that bin. Otherwise root/django/bin is looked up on the local file
    // system.
    for (VirtualFile root : roots) {
      if (SystemInfo.isLinux && "python-django".equals(root.getName())) {
        final VirtualFile binFolder = root.findChild("bin");
        if (binFolder != null) return binFolder.getPath();
      }

      //noinspection deprecation
      final VirtualFileSystem lfs = StandardFileSystems.local();
      // refreshAndFindFileByPath refreshes the virtual file system, so a folder that is not yet
      // cached can still be found.
      final VirtualFile djangoBinFolder = lfs.refreshAndFindFileByPath(new File(root.getPath(), "django/bin").getAbsolutePath());
      if (djangoBinFolder != null) return djangoBinFolder.getPath();
    }
    return null;
  }

  @Deprecated
  @Nullable
  public static VirtualFile findDjango(final VirtualFile root) {
    // Searches at most three levels below root.
    return findDjango(root, 3);
  }

  @Nullable
  private static VirtualFile findDjango(final VirtualFile root, final int depth) {
    // A Ref carries the result out of the anonymous visitor, which cannot assign a local variable.
    final Ref<VirtualFile> result = new Ref<>();

    VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor<Void>(limit(depth)) {
      @Override
      public @NotNull Result visitFileEx(@NotNull VirtualFile file) {
        if (file.isDirectory()) {
          final VirtualFile rootPackage = findDjangoRootPackage(file);
          if (rootPackage != null) {
            result.set(rootPackage);
            // skipTo(root) skips the rest of root's subtree, so the first directory holding a
            // Django package ends the search.
            return skipTo(root);
          }
        }
        return CONTINUE;
      }
    });

    return result.get();
  }

  @Deprecated
  @Nullable
  public static VirtualFile findDjangoRootPackage(@NotNull VirtualFile root) {
    // Only a direct child named django counts, and only when findDjangoBin finds django-admin.py
    // inside its bin folder.
    for (VirtualFile child : root.getChildren()) {
      if (child.isDirectory() && child.getName().equals("django")) {
        final VirtualFile bin = findDjangoBin(child);
        if (bin != null) {
          return child;
        }
      }
    }
    return null;
  }

  @Deprecated
  @Nullable
  public static VirtualFile findDjangoBin(@NotNull VirtualFile root) {
    // Looks just one level deep: a direct bin directory and the plain files directly inside it.
    for (VirtualFile child : root.getChildren()) {
      if (child.isDirectory() && child.getName().equals("bin")) {
        for (VirtualFile grandchild : child.getChildren()) {
          if (!grandchild.isDirectory()) {
            if (grandchild.getName().equals("django-admin.py")) {
              return grandchild;
            }
          }
        }
      }
    }
    return null;
  }

  @Nullable
  public static String getExistingFileForName(@NotNull VirtualFile root, String path) {
    // The path is converted to forward slashes first, so separators written for the host system
    // still resolve.
    final VirtualFile file = root.findFileByRelativePath(FileUtil.toSystemIndependentName(path));
    if (file != null) {
      return file.getName();
    }

    // Fallback when the exact path is missing: lists files in the root folder on disk and returns
    // the first name in sorted order.
    final List<String> files = getFilesInRoot(root.getPath(), FileUtilRt.getNameWithoutExtension(path));
    if (!files.isEmpty()) {
      return files.get(0);
    }
    return null;
  }

  /**
   * Reads the real file system through java.io, not the virtual file system; a null or
   * non-existent root gives an empty list, and names are sorted alphabetically.
   */
  public static List<String> getFilesInRoot(@Nullable String projectRoot, @NotNull String name) {
    final List<String> names = new ArrayList<>();
    if (projectRoot != null) {
      final File root = new File(projectRoot);
      if (root.exists()) {
        for (File file : root.listFiles(new NameFileFilter(name))) {
          names.add(file.getName());
        }
      }
    }
    Collections.sort(names);
    return names;
  }

  private static class NameFileFilter implements FileFilter {
    private final String name;

    NameFileFilter(String name) {
      this.name = name;
    }

    @Override
    public boolean accept(File file) {
      // Accepts a regular file whose name ends in ".py" and contains "settings", such as
      // "local_settings.py".
      final String name = file.getName();
      return file.isFile() && name.endsWith(".py") && name.contains("settings");
    }
  }

  @Nullable
  public static String getProjectName(PsiElement elem) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(elem);
    if (module == null) {
      return null;
    }
    final DjangoFacet fct = DjangoFacet.getInstance(module);
    if (fct == null) {
      return null;
    }
    return fct.getConfiguration().getProjectName();
  }

  public static boolean isDjangoTemplateDocument(@NotNull final Document document, @NotNull final Project project) {
    // The PSI lookup runs inside a blocking read action; the Ref stays false when the document has
    // no PSI file. The result is true only if the file's view provider holds a Django template
    // language tree.
    Ref<Boolean> result = Ref.create(false);
    ReadAction.runBlocking(()->{
      PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
      if (psiFile != null) {
        result.set(psiFile.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE) != null);
      }
    });
    return result.get();
  }


  public static boolean isDjangoTemplateByExtension(@NotNull VirtualFile file) {
    // Decides from the name alone; file contents are never read.
    if (!hasDjangoTemplateExtension(file.getName())) {
      return false;
    }
    return true;
  }

  @ApiStatus.Internal
  public static @NotNull String getTemplatePath(@NotNull String templateRef) {
    // Drops everything from the first '#', so "base.html#header" gives "base.html"; without '#'
    // the whole string is returned.
    int hashIndex = templateRef.indexOf('#');
    final String s = hashIndex >= 0 ? templateRef.substring(0, hashIndex) : templateRef;
    return s;
  }

  @ApiStatus.Internal
  public static @Nullable String getPartialName(@NotNull String templateRef) {
    int hashIndex = templateRef.indexOf('#');
    // "base.html#header" gives "header", "base.html#" gives an empty string, and a reference
    // without '#' gives null.
    return hashIndex >= 0 ? templateRef.substring(hashIndex + 1) : null;
  }

  public static boolean hasDjangoTemplateExtension(String name) {
    if (StringUtil.isEmpty(name)) {
      return false;
    }
    // The partial part is removed first, so "page.html#block" is judged by the suffix after its
    // last dot, "html".
    name = getTemplatePath(name);
    final String extension = PythonStringUtil.getLastSuffix(name, ".");
    if (StringUtil.isEmpty(extension)) {
      return false;
    }
    // The extension is mapped to a registered file type, and isTemplateFileType decides whether it
    // counts as a template.
    FileType type = FileTypeManager.getInstance().getFileTypeByExtension(extension);
    if (isTemplateFileType(type)) {
      return true;
    }
    return false;
  }

  private static boolean isTemplateFileType(@NotNull FileType type) {
    // HTML, XHTML and XML types qualify, as does any language file type whose language ID is
    // JavaScript.
    return type.equals(HtmlFileType.INSTANCE) ||
           type.equals(XHtmlFileType.INSTANCE) ||
           type.equals(XmlFileType.INSTANCE) ||
           type instanceof LanguageFileType && isJavaScriptFileType((LanguageFileType)type);
  }

  public static Presentation updateDjangoRequiredAction(AnActionEvent e) {
    final Presentation presentation = e.getPresentation();
    // Hidden and disabled by default. Shown when the project has any module with a Django facet,
    // otherwise when the event's module passes containsDjango. The same presentation object is
    // returned.
    presentation.setEnabledAndVisible(false);

    Project project = e.getData(CommonDataKeys.PROJECT);
    if (project != null && !getDjangoModules(project).isEmpty()) {
      presentation.setEnabledAndVisible(true);
      return presentation;
    }

    Module module = e.getData(PlatformCoreDataKeys.MODULE);
    if (module != null && containsDjango(module)) {
      presentation.setEnabledAndVisible(true);
    }

    return presentation;
  }

  public static boolean containsDjango(Module module) {
    // Three checks in order: a Django bin folder in the module's order entries, then in its
    // content roots, then a Django package with bin/django-admin.py under the facet's configured
    // root.
    final DjangoBinSearchingPolicy policy = new DjangoBinSearchingPolicy();
    // processOrder starts with a null value and DjangoBinSearchingPolicy threads it through the
    // entries, so the result is the first bin path found.
    final String binPath = ModuleRootManager.getInstance(module).processOrder(policy, null);
    if (binPath != null) {
      return true;
    }

    final String path = getDjangoPath(ModuleRootManager.getInstance(module).getContentRoots());
    if (path != null) {
      return true;
    }

    final DjangoFacet djangoFacet = DjangoFacet.getInstance(module);
    if (djangoFacet != null) {
      final VirtualFile projectRootFolderFile = djangoFacet.getConfiguration().getProjectRootFolderFile();
      if (projectRootFolderFile != null) {
        final VirtualFile djangoRoot = findDjangoRootPackage(projectRootFolderFile);
        if (djangoRoot != null) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Finds django project root for {@code element}, knowing it is a member of {@code module}.
   */
  @ApiStatus.Internal
  @Nullable
  public static PsiDirectory getDjangoProjectRoot(@NotNull Module module, @NotNull PsiElement element) {
    Project project = element.getProject();
    // A disposed module or one from another project gives null rather than a root from the wrong
    // project.
    if (module.isDisposed() || module.getProject() != project) {
      return null;
    }
    // The facet's configured root path is preferred; only when it gives no file does the search
    // walk up from the element's file directory to a folder containing manage.py.
    VirtualFile projectRoot = findFile(getDjangoProjectRoot(module));
    if (projectRoot != null) {
      return PsiManager.getInstance(project).findDirectory(projectRoot);
    }
    PsiFile psiFile = DjangoPsiUtil.getFile(element);
    if (psiFile == null) {
      return null;
    }
    PsiDirectory parent = psiFile.getParent();
    return parent != null ? getDjangoProjectRoot(parent) : null;
  }

  @Nullable
  public static PsiDirectory getDjangoProjectRoot(@NotNull PsiElement element) {
    // The module comes from findDjangoModule, so an element with ambiguous or no Django module
    // gets no root.
    Module module = findDjangoModule(element);
    return module != null ? getDjangoProjectRoot(module, element) : null;
  }

  @Nullable
  public static String getDjangoPath(@NotNull Module module) {
    // Order entries are searched first, then content roots.
    String djangoBin = ModuleRootManager.getInstance(module).processOrder(new DjangoBinSearchingPolicy(), null);
    if (djangoBin == null) {
      djangoBin = getDjangoPath(ModuleRootManager.getInstance(module).getContentRoots());
    }
    if (djangoBin != null) {
      // For example, "/opt/site-packages/django/bin" becomes "/opt/site-packages/", then uses the
      // host's separators.
      final String path = removeDjangoBin(djangoBin);
      return FileUtil.toSystemDependentName(path);
    }
    return null;
  }

  private static String removeDjangoBin(@NotNull String djangoBin) {
    // Cuts as many trailing characters as "django/bin" has, which is ten.
    return djangoBin.substring(0, djangoBin.length() - "django/bin".length());
  }

  public static List<String> getInstalledAppLabels(@NotNull Module module) {
    // Labels keep the order returned by getInstalledApps.
    List<String> result = new ArrayList<>();
    List<DjangoAppConfig> apps = getInstalledApps(module);
    for (final DjangoAppConfig app : apps) {
      result.add(app.getLabel());
    }
    return result;
  }

  /**
   * The value is threaded through JDK and library entries; once one entry yields a Django bin
   * path, later entries keep it unchanged, so the first match in order wins.
   */
  public static class DjangoBinSearchingPolicy extends RootPolicy<String> {
    @Override
    public @Nullable String visitJdkOrderEntry(@NotNull JdkOrderEntry jdkOrderEntry, String value) {
      if (value == null) {
        value = getDjangoPath(jdkOrderEntry.getRootFiles(OrderRootType.CLASSES));
      }
      return value;
    }

    @Override
    public @Nullable String visitLibraryOrderEntry(@NotNull final LibraryOrderEntry libraryOrderEntry, final String value) {
      String _value = value;
      if (_value == null) {
        _value = getDjangoPath(libraryOrderEntry.getRootFiles(OrderRootType.CLASSES));
      }
      return _value;
    }
  }

  public static QualifiedName appLabelToQName(Module module, String appLabel) {
    // The first installed app whose label equals appLabel supplies its dotted name; null when no
    // app matches.
    List<DjangoAppConfig> apps = getInstalledApps(module);
    for (DjangoAppConfig app : apps) {
      if (app.getLabel().equals(appLabel)) {
        return QualifiedName.fromDottedString(app.getName());
      }
    }
    return null;
  }

  public static @NotNull List<PsiDirectory> getApplications(@NotNull Module module) {
    // Each installed app name is resolved in a module context copied with
    // copyWithPlainDirectories. Only directories inside project content are kept, so apps resolved
    // into SDK or library folders are left out.
    PyQualifiedNameResolveContext context = fromModule(module).copyWithPlainDirectories();
    ProjectFileIndex fileIndex = ProjectRootManager.getInstance(module.getProject()).getFileIndex();
    return StreamEx.of(getInstalledApps(module))
      .flatMap(s -> resolveQualifiedName(QualifiedName.fromDottedString(s.getName()), context).stream())
      .select(PsiDirectory.class)
      .filter(directory -> fileIndex.isInContent(directory.getVirtualFile()))
      .toList();
  }

  public static boolean isJavaScriptFileType(@NotNull LanguageFileType fileType) {
    // Compares the language ID to "JavaScript" exactly.
    return "JavaScript".equals(fileType.getLanguage().getID());
  }
}
