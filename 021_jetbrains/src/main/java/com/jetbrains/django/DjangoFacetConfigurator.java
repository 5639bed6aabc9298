/*
 * Sets up Django support when a directory is opened as a project, and works only on the first
 * module. It first attaches the Django package found from the base directory as a module library.
 * Once the project is initialized, and only if that module has no Django facet yet, it creates the
 * facet. A Django section in the module's buildout config takes priority and supplies the project
 * root, settings path, test run configuration and buildout script. Otherwise the facet and a
 * Django server run configuration are made when the base directory or one of its child directories
 * holds urls.py and settings.py.
 */
package com.jetbrains.django;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleRootModel;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.impl.OrderEntryUtil;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectConfigurator;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.model.DjangoAdmin;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.django.run.DjangoServerRunConfigurationType;
import com.jetbrains.django.testRunner.DjangoTestsConfigurationProducer;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.PythonUtil;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.buildout.BuildoutFacet;
import com.jetbrains.python.buildout.BuildoutFacetConfiguration;
import com.jetbrains.python.buildout.config.psi.BuildoutPsiUtil;
import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgFile;
import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgSection;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.blockEvaluator.PyBlockEvaluator;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoFacetConfigurator implements DirectoryProjectConfigurator {
  /**
   * The same library name is used to find an existing Django library and to create a new one, so
   * repeated runs reuse a single library.
   */
  private static final String djangoLibName = "Django Lib";

  @Override
  public void configureProject(Project project, @NotNull final VirtualFile baseDir, Ref<Module> moduleRef) {
    // Stays null when there are no modules or the first one already has a Django facet. Facet
    // detection is then skipped, but the library check below still runs.
    Module module = null;
    final Module[] modules = ModuleManager.getInstance(project).getModules();
    if (modules.length > 0) {
      final Module mainModule = modules[0];
      if (DjangoFacet.getInstance(mainModule) == null) {
        module = mainModule;
      }
      detectDjango(mainModule, baseDir);
    }
    if (module != null) {
      final Module finalModule = module;
      // Only facet detection waits for project initialization, while detectDjango above runs at
      // once.
      StartupManager.getInstance(project).runWhenProjectIsInitialized(new Runnable() {
        @Override
        public void run() {
          detectDjangoFacet(finalModule, baseDir);
        }
      });
    }
  }

  // Attaches the Django package as a library when it lies outside the project directory.
  private static void detectDjango(final Module module, @NotNull final VirtualFile baseDir) {
    final VirtualFile djangoRootPackage = DjangoUtil.findDjango(baseDir);
    // No library is added when the Django package sits directly in the base directory. With base
    // /p, a package at /p/django is skipped, while one at /env/site-packages/django is added with
    // the root /env/site-packages.
    if (djangoRootPackage != null && !baseDir.equals(djangoRootPackage.getParent())) {
      // Changes to the module root model have to run inside a write action.
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        @Override
        public void run() {
          final ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
          final LibraryOrderEntry entry = findDjangoLibraryOrderEntry(model);
          // A new library changes the root model, so the model is committed. For an existing entry
          // only the library's own model changes, so the root model is disposed unchanged.
          if (entry == null) {
            final Library lib = model.getModuleLibraryTable().createLibrary(djangoLibName);
            fillLib(djangoRootPackage, lib);
            model.commit();
          }
          else {
            final Library lib = entry.getLibrary();
            if (lib != null) {
              fillLib(djangoRootPackage, lib);
            }
            model.dispose();
          }
        }
      });
    }
  }

  private static void fillLib(@NotNull VirtualFile djangoRootPackage, @NotNull Library lib) {
    final Library.ModifiableModel model = lib.getModifiableModel();
    // The root added is the package's parent directory. It is added at most once, and the model is
    // committed only when a root was added.
    final String parentUrl = djangoRootPackage.getParent().getUrl();
    boolean found = false;
    for (String url : model.getUrls(OrderRootType.CLASSES)) {
      if (parentUrl .equals(url)) {
        found = true;
        break;
      }
    }
    if (!found) {
      model.addRoot(parentUrl, OrderRootType.CLASSES);
      model.commit();
    }
  }

  @Nullable
  private static LibraryOrderEntry findDjangoLibraryOrderEntry(ModuleRootModel model) {
    return OrderEntryUtil.findLibraryOrderEntry(model, djangoLibName);
  }

  private static void detectDjangoFacet(@NotNull Module module, @NotNull VirtualFile baseDir) {
    // The refresh is synchronous and recursive, so files newly created on disk are seen by the
    // lookups below.
    baseDir.refresh(false, true);

    final BuildoutFacet facet = BuildoutFacet.getInstance(module);
    if (facet != null) {
      final BuildoutCfgFile buildoutCfg = facet.getConfigPsiFile();
      if (buildoutCfg != null) {
        final BuildoutCfgSection section = BuildoutPsiUtil.getDjangoSection(buildoutCfg);
        // A buildout Django section wins and returns early, so the directory checks below are not
        // tried.
        if (section != null) {
          configureFromBuildout(module, facet, section);
          return;
        }
      }
    }
    final VirtualFile djangoRoot = findDjangoRoot(baseDir);
    // Without a Django root, neither the facet nor the server run configuration is created.
    if (djangoRoot != null) {
      DjangoAdmin.configureDjangoFacet(module, baseDir);
      PyRunConfigurationFactory.getInstance().createRunConfiguration(module, DjangoServerRunConfigurationType.getInstance().getDjangoFactory());
    }
  }

  private static void configureTemplateFolders(Module module, VirtualFile baseDir, @Nullable VirtualFile overriddenSettingsFile) {
    final TemplatesService templatesService = TemplatesService.getInstance(module);
    final PyFile settingsFile = getSettingsPyFile(module, overriddenSettingsFile);
    final List<VirtualFile> templateDirs = new ArrayList<VirtualFile>();
    if (settingsFile != null) {
      // TEMPLATE_DIRS is read by evaluating the settings file's statements, not by running it.
      // Each path is resolved against the module's settings file, and paths that do not resolve
      // are dropped.
      final PyBlockEvaluator blockEvaluator = new PyBlockEvaluator();
      blockEvaluator.evaluate(settingsFile);
      for (String path : blockEvaluator.getValueAsStringList("TEMPLATE_DIRS")) {
        VirtualFile dir = DjangoTemplateManager.getInstance(module).resolveVirtualFile(path, DjangoSettingsPy.findSettingsFile(module));
        if (dir != null) {
          templateDirs.add(dir);
        }
      }
    }
    else {
      // Without a settings file, a "templates" child of the base directory is the only candidate.
      final VirtualFile templatesDir = baseDir.findChild("templates");
      if (templatesDir != null) {
        templateDirs.add(templatesDir);
      }
    }
    // Template folders are set only when at least one was found, but the template language is set
    // to Django in every case.
    if (!templateDirs.isEmpty()) {
      templatesService.setTemplateFolders(templateDirs.toArray(new VirtualFile[templateDirs.size()]));
    }
    templatesService.setTemplateLanguage("Django");
  }

  @Nullable
  public static PyFile getSettingsPyFile(Module module, @Nullable VirtualFile overriddenSettingsFile) {
    // The file is read as text and parsed into an in-memory Python file named settings.py. The
    // result is null when no override is given, when the file does not exist, when loading or
    // parsing throws, or when the result is not a Python file.
    if (overriddenSettingsFile != null && overriddenSettingsFile.exists()) {
      PyFile settingsFile = null;
      try {
        final String text = VfsUtilCore.loadText(overriddenSettingsFile);
        final PsiFile file = PsiFileFactory.getInstance(module.getProject()).createFileFromText("settings.py", PythonLanguage.getInstance(), text);
        if (file != null && file instanceof PyFile) {
          settingsFile = (PyFile)file;
        }
      }
      catch (Exception ignore) {
      }
      return settingsFile;
    }
    return null;
  }

  private static void configureFromBuildout(Module module, BuildoutFacet facet, BuildoutCfgSection section) {
    Project project = module.getProject();
    final DjangoFacetConfiguration conf = DjangoFacetType.createDefaultConfiguration(project);
    // The "project" option is a path looked up in the module's roots. When it is found, it becomes
    // the facet's project root.
    final String value = section.getOptionValue("project");
    if (value != null) {
      VirtualFile baseDir = PyUtil.findInRoots(module, value);
      if (baseDir != null) {
        conf.setProjectRootPath(baseDir.getPath());
        // With a null override no settings file is parsed, so the template folders come from a
        // "templates" child of that project directory.
        configureTemplateFolders(module, baseDir, null);
      }
    }
    String settingsValue = section.getOptionValue("settings");
    if (settingsValue != null) {
      conf.setSettingsFilePath(PythonUtil.toFilePath(settingsValue));
    }
    // The facet is created even when the section has none of these options, using the defaults
    // made above.
    DjangoFacetType.createDjangoFacet(module, conf);
    // The server run configuration depends only on the "project" option being present, even if
    // that option did not resolve to a directory.
    if (value != null) {
      PyRunConfigurationFactory.getInstance().createRunConfiguration(module, DjangoServerRunConfigurationType.getInstance().getDjangoFactory());
    }
    String test = section.getOptionValue("test");
    if (test != null) {
      final RunnerAndConfigurationSettings settings = DjangoTestsConfigurationProducer.createConfiguration(module, test, project);
      RunManager.getInstance(project).addConfiguration(settings,false);
    }
    // The buildout script is found by the section's header name under the project's base
    // directory. When it exists, it becomes the facet's script, the facet's paths are updated and
    // the buildout library is attached.
    File scriptFile = BuildoutFacet.findScript(facet, section.getHeaderName(), project.getBaseDir());
    if (scriptFile != null) {
      ((BuildoutFacetConfiguration)facet.getConfiguration()).setScriptName(scriptFile.getPath());
      facet.updatePaths();
      BuildoutFacet.attachLibrary(module);
    }
  }

  @Nullable
  private static VirtualFile findDjangoRoot(VirtualFile baseDir) {
    // Only the base directory and its direct child directories are checked, and the first match in
    // child order wins.
    if (isDjangoRoot(baseDir)) {
      return baseDir;
    }
    final VirtualFile[] children = baseDir.getChildren();
    for (VirtualFile child : children) {
      if (child.isDirectory() && isDjangoRoot(child)) {
        return child;
      }
    }
    return null;
  }

  private static boolean isDjangoRoot(VirtualFile dir) {
    return dir.findChild("urls.py") != null && dir.findChild("settings.py") != null;
  }
}
