/*
 * Static helpers for Django support in the IDE. They find the Django project root, meaning the
 * nearest directory holding manage.py or the root set in the Django facet. They resolve dotted
 * paths to files and folders, first inside that root and then in the Python SDK libraries. They
 * locate the manage and settings files from facet configuration, and detect a Django installation
 * by looking for a django/bin folder in SDK, library and content roots. They also classify
 * template files by extension and switch actions on only when Django is present. Most lookups
 * begin at the facet of a module, or at the first module in the project that has a Django facet,
 * and fall back step by step, returning null, an empty string or a default name when every step
 * fails.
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
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.patterns.StandardPatterns;
import com.intellij.patterns.StringPattern;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.Processor;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.model.applications.DjangoAppConfig;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyRequirement;
import com.jetbrains.python.packaging.PyRequirementsKt;
import com.jetbrains.python.packaging.requirement.PyRequirementRelation;
import com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;
import com.jetbrains.python.sdk.PythonEnvUtil;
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

public class DjangoCoreUtil {

    /**
     * The four file names accepted by the pattern from createDjangoStandardProjectFileNamePattern;
     * the set is immutable, so the pattern's choices are fixed.
     */
    private static final Set<String> NAMES =
            ImmutableSet.of("urls.py", "manage.py", "settings.py", "views.py");

    protected DjangoCoreUtil() {
    }

    @NotNull
    public static PyRequirement createRequirementAtLeast(int major, int minor) {
        // Builds a "Django >= major.minor" requirement; for example (1, 11) gives the version
        // string "1.11", and (2, 0) gives "2.0".
        return PyRequirementsKt.pyRequirement("Django", PyRequirementRelation.GTE, String.format("%s.%s", major, minor));
    }

    /**
     * Only a PsiDirectory that directly contains manage.py counts; files and null return false.
     */
    private static boolean isProjectRoot(@Nullable PsiFileSystemItem dir) {
        return dir instanceof PsiDirectory &&
               ((PsiDirectory)dir).findFile("manage.py") != null;
    }

    @Nullable
    public static PsiDirectory getProjectRoot(@NotNull PsiFileSystemItem folder) {
        // Walks up through parents until a directory with manage.py is found; when getParent runs
        // out the loop ends with null, so the cast below only ever sees a PsiDirectory or null.
        PsiFileSystemItem f = folder;

        while (f != null && !isProjectRoot(f)) {
            f = f.getParent();
        }

        return (PsiDirectory)f;
    }

    @Nullable
    public static Module getDjangoModule(@NotNull Project project) {
        // Takes the first module with a Django facet; when several modules have one, the rest are
        // ignored, and null means the project has none.
        return ContainerUtil.getFirstItem(ProjectFacetManager.getInstance(project).getModulesWithFacet(DjangoFacetType.ID));
    }

    @Nullable
    public static String getProjectRoot(@NotNull Module module) {
        final DjangoFacet facet = DjangoFacet.getInstance(module);
        // Null when the module has no Django facet; otherwise the root path as configured, which
        // may not exist on disk.
        return facet != null ? facet.getConfiguration().getProjectRootPath() : null;
    }

    @Nullable
    public static PsiFileSystemItem searchFileOrFolder(String path, PsiElement contextElement) {
        // A file match wins over a folder match for the same dotted path; the folder search runs
        // only when no file is found.
        PsiFileSystemItem fileOrFolder = searchFile(path, contextElement);
        if (fileOrFolder == null) {
            fileOrFolder = searchFolder(path, contextElement);
        }
        return fileOrFolder;
    }

    @Nullable
    public static PsiFile searchFile(String path, PsiElement contextElement) {
        // Project sources are searched before the SDK libraries, so a project file shadows a
        // library file with the same path.
        PsiFile file = searchProjectFile(path, contextElement);
        if (file == null) {
            file = getLibraryFile(path, contextElement);
        }
        return file;
    }

    @Nullable
    public static PsiDirectory searchFolder(@NotNull final String path, @NotNull final PsiElement contextElement) {
        PsiDirectory file = searchProjectFolder(path, contextElement, null);
        if (file == null) {
            file = getLibraryFolder(path, contextElement);
        }
        return file;
    }

    @Nullable
    public static PsiFile searchProjectFile(String path, @NotNull final PsiElement contextElement) {
        // contextElement is typed as PsiElement, so this calls the facet-based overload, not the
        // parent-walking PsiFileSystemItem one.
        final PsiDirectory djangoRoot = getProjectRoot(contextElement);

        PsiFile result;
        // When the first dotted segment equals the facet's project name it is dropped; for
        // example, in project "mysite" the path "mysite.views" is looked up as "views" under the
        // root. A null project name never matches, so the full path is used.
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
        // The last resort tries the full, unstripped path against DjangoPsiUtil's roots.
        result = DjangoPsiUtil.findFileInRoots(path, contextElement);
        return result;
    }

    @Nullable
    public static PsiDirectory searchProjectFolder(@NotNull String path, @NotNull PsiElement contextElement, @Nullable Module withModule) {
        final PsiDirectory djangoRoot = getProjectRoot(contextElement);

        PsiDirectory result;
        // The same project-name stripping as in searchProjectFile, but the result is converted to
        // a folder path.
        String projectName = PythonStringUtil.getFirstPrefix(path, ".");
        String elementProjectName = getProjectName(contextElement);
        String viewsPath;
        if (projectName.equals(elementProjectName)) {
            viewsPath = DjangoPythonUtil.toFolderPath(PythonStringUtil.removeFirstPrefix(path, "."));
        }
        else {
            viewsPath = DjangoPythonUtil.toFolderPath(path);
        }
        result = DjangoPsiUtil.findFolder(djangoRoot, viewsPath);
        if (result != null) {
            return result;
        }

        // Falls back to Python import resolution of the full dotted path.
        QualifiedName qName = QualifiedName.fromDottedString(path);
        // The given module is used as the resolve context only when the element belongs to no
        // module; otherwise resolution starts from the element itself.
        PyQualifiedNameResolveContext context = ModuleUtilCore.findModuleForPsiElement(contextElement) == null && withModule != null ? PyResolveImportUtil.fromModule(withModule) : PyResolveImportUtil.fromFoothold(contextElement);
        // Resolution can yield files or directories; only the first directory is kept, so a dotted
        // name that resolves just to a file gives null.
        return StreamEx.of(PyResolveImportUtil.resolveQualifiedName(qName, context))
                .select(PsiDirectory.class)
                .findFirst()
                .orElse(null);
    }

    @Nullable
    public static PsiFile searchInProject(PsiDirectory djangoRoot, String appPath) {
        // The dotted app path is turned into a relative file path and looked up as a child of the
        // project root.
        final String viewsPath = DjangoPythonUtil.toFilePath(appPath);
        return DjangoPsiUtil.findChild(djangoRoot, viewsPath);
    }

    @Nullable
    public static PsiFile getLibraryFile(String path, PsiElement contextElement) {
        // Searches the Python SDK that belongs to the element; a file that is no longer valid is
        // treated as not found before the PSI manager is asked for it.
        final VirtualFile file = DjangoPythonUtil.findLibraryFile(DjangoPythonUtil.toFilePath(path), PythonSdkUtil.findPythonSdk(contextElement));
        return file != null && file.isValid() ? contextElement.getManager().findFile(file) : null;
    }

    @Nullable
    public static PsiDirectory getLibraryFolder(String path, PsiElement contextElement) {
        final VirtualFile file = DjangoPythonUtil.findLibraryFile(DjangoPythonUtil.toFolderPath(path), PythonSdkUtil.findPythonSdk(contextElement));
        return file != null ? contextElement.getManager().findDirectory(file) : null;
    }

    public static void addDjangoPathToEnv(@NotNull String djangoPath, Map<String, String> envs) {
        // Strips the trailing "django/bin" so the directory containing the django package goes on
        // PYTHONPATH; for example "/lib/site-packages/django/bin" becomes "/lib/site-packages/".
        String djangoRoot = removeDjangoBin(djangoPath);
        PythonEnvUtil.addToPythonPath(envs, FileUtil.toSystemDependentName(djangoRoot));
    }

    /**
     * Returns an empty string, never null, when there is no module, no facet or no resolvable
     * manage file.
     */
    public static String getManageScript(@Nullable Module module) {
        if (module == null) {
            return "";
        }
        final DjangoFacet facet = DjangoFacet.getInstance(module);
        if (facet != null) {
            final VirtualFile manageFile = getManageFile(module);
            if (manageFile != null) {
                return manageFile.getPath();
            }
        }
        return "";
    }

    @Nullable
    public static String getDjangoAdmin(String sdkHome) {
        // Asks the SDK utility for the django-admin.py executable under the SDK home; null when it
        // is not found there.
        final String admin = "django-admin.py";
        Path path = PythonSdkUtil.getExecutablePath(Path.of(sdkHome), admin);
        return path != null ? path.toString() : null;
    }

    @RequiresBackgroundThread(generateAssertion = false)
    @Nullable
    public static VirtualFile getSettingsFile(@NotNull Module module) {
        // A module without a Django facet has no settings file.
        final DjangoFacet facet = DjangoFacet.getInstance(module);
        if (facet == null) {
            return null;
        }

        return getSettingsFile(facet);
    }

    @RequiresBackgroundThread(generateAssertion = false)
    @Nullable
    public static VirtualFile getSettingsFile(@NotNull DjangoFacet facet) {
        // The configured settings path is resolved against the facet's project root folder.
        return resolveFileFromDjangoProjectRoot(facet.getConfiguration().getProjectRootFolderFile(),
                                                facet.getConfiguration().getSettingsFilePath());
    }

    @Nullable
    public static VirtualFile getManageFile(@NotNull Module module) {
        final DjangoFacet facet = DjangoFacet.getInstance(module);
        if (facet != null) {
            return resolveFileFromDjangoProjectRoot(facet.getConfiguration().getProjectRootFolderFile(),
                                                    facet.getConfiguration().getManageFilePath());
        }
        return null;
    }

    @RequiresBackgroundThread(generateAssertion = false)
    @Nullable
    private static VirtualFile resolveFileFromDjangoProjectRoot(@Nullable VirtualFile djangoProjectRoot, @NotNull String filePath) {
        // Without a project root folder nothing is resolved, whatever the file path holds.
        if (djangoProjectRoot == null) {
            return null;
        }

        return com.intellij.openapi.vfs.VirtualFileUtil.resolveFromRootOrRelative(djangoProjectRoot, filePath);
    }

    public static Map<String, String> addModuleToEnv(@NotNull Module module,
                                                     @NotNull Map<String, String> envs,
                                                     @Nullable VirtualFile file,
                                                     @NotNull String envName) {
        // Stores the importable dotted name of the file under envName; a null file leaves the map
        // unchanged. The same map is returned so calls can be chained.
        if (file != null) {
            String moduleToImport = getImportableModule(module, file);
            envs.put(envName, moduleToImport);
        }
        return envs;
    }

    public static String getSettingsModule(@NotNull final Module module) {
        // Falls back to the plain module name "settings" when no settings file is configured or
        // found.
        final VirtualFile settingsFile = getSettingsFile(module);
        if (settingsFile != null) {
            return getImportableModule(module, settingsFile);
        }
        return "settings";
    }

    public static String getImportableModule(@NotNull final Module module, @NotNull final VirtualFile file) {
        // Prefers the shortest importable dotted name; when none exists, the bare file name is
        // used, so "settings.py" becomes "settings".
        String moduleToImport = QualifiedNameFinder.findShortestImportableName(module, file);
        if (moduleToImport == null) {
            moduleToImport = FileUtilRt.getNameWithoutExtension(file.getName());
        }
        return moduleToImport;
    }

    public static boolean isDjangoAvailable(@NotNull Module module, String sdkHome) {
        // The SDK is looked up by its home path; an unknown path means false.
        final Sdk pythonSdk = PythonSdkUtil.findSdkByPath(sdkHome);
        if (pythonSdk == null) {
            return false;
        }

        // Django counts as available when the top-level name "django" resolves against this SDK's
        // import roots; the module only supplies the project.
        final PyQualifiedNameResolveContext context = PyResolveImportUtil.fromSdk(module.getProject(), pythonSdk);
        List<PsiElement> results = PyResolveImportUtil.resolveQualifiedName(QualifiedName.fromDottedString("django"), context);
        return !results.isEmpty();
    }

    @NotNull
    public static List<String> getDjangoVersionParts(@NotNull PyPackage djangoPackage) {
        // Splits the version string on dots; for example "4.2.1" gives ["4", "2", "1"].
        return StringUtil.split(djangoPackage.getVersion(), ".");
    }

    /**
     * Processor that records the first regular file named manage.py and returns false to stop the
     * traversal there; directories with that name are passed over.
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
        // Matches a name only when it is exactly one of the four entries in NAMES.
        return StandardPatterns.string().oneOf(NAMES);
    }

    @Nullable
    public static String getDjangoPath(Sdk sdk) {
        // Only the SDK's CLASSES roots are scanned for a Django installation.
        final VirtualFile[] roots = sdk.getRootProvider().getFiles(OrderRootType.CLASSES);
        return getDjangoPath(roots);
    }

    @Nullable
    private static String getDjangoPath(VirtualFile[] roots) {
        // The first root that matches wins. On Linux, a root named python-django that has a bin
        // child returns that bin path; otherwise root/django/bin is checked.
        for (VirtualFile root : roots) {
            if (SystemInfo.isLinux) {
                if ("python-django".equals(root.getName())) {
                    final VirtualFile binFolder = root.findChild("bin");
                    if (binFolder != null) {
                        return binFolder.getPath();
                    }
                }
            }
            LocalFileSystem lfs = LocalFileSystem.getInstance();
            // refreshAndFindFileByIoFile refreshes the virtual file system first, so a django/bin
            // folder created after the last scan is still found.
            VirtualFile djangoBinFolder = lfs.refreshAndFindFileByIoFile(new File(root.getPath(), "django/bin"));
            if (djangoBinFolder != null) {
                return djangoBinFolder.getPath();
            }
        }
        return null;
    }

    @Deprecated()
    @Nullable
    public static VirtualFile findDjango(VirtualFile root) {
        // The search descends at most three levels below the root.
        return findDjango(root, 3);
    }

    @Nullable
    private static VirtualFile findDjango(final VirtualFile root, int depth) {
        final Ref<VirtualFile> result = Ref.create();
        // Each directory reached is tested as a possible parent of the django package.
        VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor<Void>(VirtualFileVisitor.limit(depth)) {
            @Override
            public @NotNull
            Result visitFileEx(@NotNull VirtualFile file) {
                if (file.isDirectory()) {
                    VirtualFile rootPackage = findDjangoRootPackage(file);
                    if (rootPackage != null) {
                        result.set(rootPackage);
                        // skipTo(root) skips the rest of the tree under the starting root, which
                        // ends the walk at the first match.
                        return skipTo(root);
                    }
                }
                return CONTINUE;
            }
        });
        // Null when no directory within the depth limit held a django package.
        return result.get();
    }

    @Deprecated
    @Nullable
    public static VirtualFile findDjangoRootPackage(@NotNull VirtualFile root) {
        // Returns the child "django" directory itself, but only when findDjangoBin finds
        // bin/django-admin.py inside it.
        for (VirtualFile child : root.getChildren()) {
            if (child.isDirectory() && child.getName().equals("django")) {
                VirtualFile bin = findDjangoBin(child);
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
        // Looks exactly two levels down, at bin and then its files, and returns the
        // django-admin.py file rather than the bin folder.
        for (VirtualFile child : root.getChildren()) {
            if (child.isDirectory() && child.getName().equals("bin")) {
                for (VirtualFile grandchild : child.getChildren()) {
                    if (!grandchild.isDirectory() && grandchild.getName().equals("django-admin.py")) {
                        return grandchild;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    public static String getExistingFileForName(@NotNull VirtualFile root, String path) {
        // An existing file at the relative path returns just its name, not its path.
        VirtualFile file = root.findFileByRelativePath(FileUtil.toSystemIndependentName(path));
        if (file != null) {
            return file.getName();
        }
        // Otherwise the alphabetically first settings-like .py file directly in the root is
        // returned, or null when there is none.
        final List<String> files = getFilesInRoot(root.getPath(), FileUtilRt.getNameWithoutExtension(path));
        if (!files.isEmpty()) {
            return files.get(0);
        }
        return null;
    }

    public static List<String> getFilesInRoot(@Nullable String projectRoot, @NotNull String name) {
        final List<String> names = new ArrayList<>();

        // A null or missing root gives an empty list.
        if (projectRoot != null) {
            final File root = new File(projectRoot);
            if (root.exists()) {
                for (File file : root.listFiles(new NameFileFilter(name))) {
                    names.add(file.getName());
                }
            }
        }
        // Sorting makes the result order stable; for example "settings.py" and "local_settings.py"
        // come back with "local_settings.py" first.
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
            // Accepts regular files whose name ends in .py and contains "settings".
            final String name = file.getName();
            return file.isFile() && name.endsWith(".py") && name.contains("settings");
        }
    }

    @Nullable
    public static String getProjectName(PsiElement elem) {
        // The project name comes from the Django facet of the element's module; null when the
        // element has no module or the module has no facet.
        Module module = ModuleUtilCore.findModuleForPsiElement(elem);
        if (module == null) {
            return null;
        }
        DjangoFacet facet = DjangoFacet.getInstance(module);
        if (facet == null) {
            return null;
        }
        return facet.getConfiguration().getProjectName();
    }

    public static boolean isDjangoTemplateDocument(@NotNull final Document document, @NotNull final Project project) {
        final Ref<Boolean> result = Ref.create(false);
        // The PSI lookup runs inside a blocking read action so the PSI is read under the read
        // lock.
        ReadAction.runBlocking(() -> {
            final PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
            if (psiFile != null) {
                // The document counts as a template when its file's view provider holds a Django
                // template language tree; with no PSI file the result stays false.
                result.set(psiFile.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE) != null);
            }
        });
        return result.get();
    }

    public static boolean isDjangoTemplateByExtension(@NotNull VirtualFile file) {
        // Only the name is examined, not the file's content.
        if (!hasDjangoTemplateExtension(file.getName())) {
            return false;
        }
        return true;
    }

    /**
     * Returns the template path part of template reference (i.e. the part before #).
     *
     * @param templateRef the template reference
     * @return the path to the template file.
     */
    @ApiStatus.Internal
    @NotNull
    public static String getTemplatePath(@NotNull String templateRef) {
        // Splits at the first '#': "base.html#content" gives "base.html", "a#b#c" gives "a", and a
        // reference without '#' is returned whole.
        int hashIndex = templateRef.indexOf('#');
        return hashIndex >= 0 ? templateRef.substring(0, hashIndex) : templateRef;
    }

    /**
     * Returns the partial name part of template reference (i.e. the part after #).
     *
     * @param templateRef the template reference
     * @return the partial name of the template, or null if the template reference doesn't specify a partial.
     */
    @ApiStatus.Internal
    @Nullable
    public static String getPartialName(@NotNull String templateRef) {
        // "base.html#content" gives "content", "a#b#c" gives "b#c", and a reference without '#'
        // gives null.
        int hashIndex = templateRef.indexOf('#');
        return hashIndex >= 0 ? templateRef.substring(hashIndex + 1) : null;
    }

    public static boolean hasDjangoTemplateExtension(String name) {
        if (StringUtil.isEmpty(name)) {
            return false;
        }
        // The partial suffix is removed first; for example "base.html#block" becomes "base.html",
        // whose last suffix "html" maps to the HTML file type, so the result is true.
        name = getTemplatePath(name);
        String extension = PythonStringUtil.getLastSuffix(name, ".");
        // A name with an empty extension is never a template.
        if (StringUtil.isEmpty(extension)) {
            return false;
        }
        final FileType type = FileTypeManager.getInstance().getFileTypeByExtension(extension);
        if (isTemplateFileType(type)) {
            return true;
        }
        return false;
    }

    private static boolean isTemplateFileType(@NotNull FileType type) {
        // HTML, XHTML and XML files count as template files, and so does any language file type
        // whose language ID is JavaScript.
        return type.equals(HtmlFileType.INSTANCE) ||
               type.equals(XHtmlFileType.INSTANCE) ||
               type.equals(XmlFileType.INSTANCE) ||
               (type instanceof LanguageFileType && isJavaScriptFileType((LanguageFileType)type));
    }

    public static Presentation updateDjangoRequiredAction(AnActionEvent e) {
        final Presentation presentation = e.getPresentation();
        // The action starts hidden and disabled and is shown only when one of the checks below
        // finds Django.
        presentation.setEnabledAndVisible(false);
        final Project project = e.getData(CommonDataKeys.PROJECT);
        if (project != null) {
            // Any module in the project with a Django facet is enough to enable the action.
            final Module module = getDjangoModule(project);
            if (module != null) {
                presentation.setEnabledAndVisible(true);
                return presentation;
            }
        }
        // Without a faceted module, the module from the event context is probed for a Django
        // installation.
        final Module module = e.getData(PlatformCoreDataKeys.MODULE);
        if (module != null && containsDjango(module)) {
            presentation.setEnabledAndVisible(true);
        }
        return presentation;
    }

    public static boolean containsDjango(Module module) {
        // Three checks in order: the module's SDK and library entries, then its content roots,
        // then the facet's project root folder.
        DjangoBinSearchingPolicy policy = new DjangoBinSearchingPolicy();
        // processOrder starts from null, and the policy keeps the first non-null path it finds.
        String binPath = ModuleRootManager.getInstance(module).processOrder(policy, null);
        if (binPath != null) {
            return true;
        }
        if (getDjangoPath(ModuleRootManager.getInstance(module).getContentRoots()) != null) {
            return true;
        }
        DjangoFacet djangoFacet = DjangoFacet.getInstance(module);
        if (djangoFacet != null) {
            VirtualFile projectRootFolderFile = djangoFacet.getConfiguration().getProjectRootFolderFile();
            if (projectRootFolderFile != null) {
                // Here a django package with bin/django-admin.py directly inside the facet's
                // project root is enough.
                VirtualFile djangoRoot = findDjangoRootPackage(projectRootFolderFile);
                if (djangoRoot != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public static PsiDirectory getProjectRoot(@NotNull PsiElement element) {
        final Project project = element.getProject();
        // Without any Django-faceted module this returns null at once, even if a manage.py exists
        // above the element.
        final Module module = getDjangoModule(project);
        if (module == null) {
            return null;
        }
        // The root path configured in the facet is used when it names an existing file.
        VirtualFile projectRoot = VirtualFileUtil.findFile(getProjectRoot(module));
        if (projectRoot != null) {
            return PsiManager.getInstance(project).findDirectory(projectRoot);
        }

        // Otherwise the search walks up from the directory of the element's file, looking for
        // manage.py.
        final PsiFile psiFile = DjangoPsiUtil.getFile(element);
        if (psiFile == null) return null;
        PsiDirectory parent = psiFile.getParent();
        // parent is a PsiDirectory, so this calls the parent-walking overload, not this one
        // recursively.
        return parent != null ? getProjectRoot(parent) : null;
    }

    @Nullable
    public static String getDjangoPath(@NotNull Module module) {
        // Checks order entries first and content roots second; the facet folder is not consulted
        // here.
        String djangoBin = ModuleRootManager.getInstance(module).processOrder(new DjangoBinSearchingPolicy(), null);
        if (djangoBin == null) {
            djangoBin = getDjangoPath(ModuleRootManager.getInstance(module).getContentRoots());
        }
        if (djangoBin != null) {
            // The "django/bin" suffix is removed and separators are converted to the system's
            // form.
            String path = removeDjangoBin(djangoBin);
            return FileUtil.toSystemDependentName(path);
        }
        return null;
    }

    private static String removeDjangoBin(@NotNull String djangoBin) {
        // Precondition: the string ends with "django/bin". It drops the last ten characters, and a
        // shorter string makes substring throw.
        return djangoBin.substring(0, djangoBin.length() - "django/bin".length());
    }

    public static List<String> getInstalledAppLabels(@NotNull Module module) {
        // Labels come in the order in which DjangoSettingsPy returns the installed apps.
        final List<String> result = new ArrayList<>();
        final List<DjangoAppConfig> apps = DjangoSettingsPy.getInstalledApps(module);
        for (DjangoAppConfig app : apps) {
            result.add(app.getLabel());
        }
        return result;
    }

    /**
     * Visitor for processOrder that threads a value through the order entries; once a value is
     * non-null, later SDK and library entries are not searched, so the first entry whose CLASSES
     * roots contain a Django bin folder wins.
     */
    public static class DjangoBinSearchingPolicy extends RootPolicy<String> {
        @Nullable
        @Override
        public String visitJdkOrderEntry(@NotNull JdkOrderEntry jdkOrderEntry, String value) {
            if (value == null) {
                value = getDjangoPath(jdkOrderEntry.getRootFiles(OrderRootType.CLASSES));
            }
            return value;
        }

        @Nullable
        @Override
        public String visitLibraryOrderEntry(@NotNull LibraryOrderEntry libraryOrderEntry, String value) {
            if (value == null) {
                value = getDjangoPath(libraryOrderEntry.getRootFiles(OrderRootType.CLASSES));
            }
            return value;
        }
    }

    public static QualifiedName appLabelToQName(Module module, String appLabel) {
        // Returns the dotted name of the first installed app whose label matches, or null; for
        // example, an app labelled "auth" with name "django.contrib.auth" gives that qualified
        // name.
        final List<DjangoAppConfig> apps = DjangoSettingsPy.getInstalledApps(module);
        for (DjangoAppConfig app : apps) {
            if (app.getLabel().equals(appLabel)) {
                return QualifiedName.fromDottedString(app.getName());
            }
        }
        return null;
    }

    @NotNull
    public static List<PsiDirectory> getApplications(@NotNull Module module) {
        // Each installed app name is resolved with a context copy that also accepts plain
        // directories, and the module's file index is used afterwards to filter the results.
        PyQualifiedNameResolveContext context = PyResolveImportUtil.fromModule(module).copyWithPlainDirectories();
        ProjectFileIndex fileIndex = ProjectRootManager.getInstance(module.getProject()).getFileIndex();
        List<DjangoAppConfig> apps = DjangoSettingsPy.getInstalledApps(module);
        // An app name can resolve to several directories, and each one is kept; directories
        // outside the project content, such as library packages, are dropped.
        return StreamEx.of(apps)
                .flatMap(s -> PyResolveImportUtil.resolveQualifiedName(QualifiedName.fromDottedString(s.getName()), context).stream())
                .select(PsiDirectory.class).filter(directory -> fileIndex.isInContent(directory.getVirtualFile()))
                .toList();
    }

    public static boolean isJavaScriptFileType(@NotNull LanguageFileType fileType) {
        // Matches by language ID string, so only a language whose ID is exactly "JavaScript"
        // counts.
        return "JavaScript".equals(fileType.getLanguage().getID());
    }
}
