/*
 * Creates a Web2Py project from the IDE's new-project flow. A settings panel collects an optional
 * existing Web2Py folder and an application name, and validate checks the directory name and the
 * panel. configureProject then creates a web2py subdirectory, fills it by copying the given folder
 * or by downloading and unzipping the source archive, and copies the welcome application under the
 * chosen name. It then registers source roots and, once the project is initialized, sets the
 * template language, adds a run configuration for web2py.py and opens the default view and
 * controller. getSettingsPanel must run before getProjectSettings, because it assigns the shared
 * panel field.
 */
package com.jetbrains.web2py.project;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.lang.javascript.boilerplate.GithubDownloadUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.templates.github.GeneratorException;
import com.intellij.platform.templates.github.ZipUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.newProject.PyFrameworkProjectGenerator;
import com.jetbrains.python.newProject.PythonProjectGenerator;
import com.jetbrains.python.remote.PyProjectSynchronizer;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.run.PythonRunConfigurationParams;
import com.jetbrains.python.templateLanguages.TemplatesService;

import icons.PythonUltimateIcons;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyProjectGenerator extends PythonProjectGenerator<Web2PyNewProjectSettings> implements PyFrameworkProjectGenerator {
  private static final String ourLinkToDownload = "https://www.web2py.com/examples/static/web2py_src.zip";
  /**
   * Stays null until getSettingsPanel runs; validate and warningValidation handle null, but
   * getProjectSettings dereferences it directly.
   */
  private Web2PyProjectCreatePanel myWeb2PyPanel;


  @NotNull
  @Override
  public String getFrameworkTitle() {
    return "Web2Py";
  }

  @Override
  public boolean isFrameworkInstalled(@NotNull final Sdk sdk) {
    return true;
  }

  @Override
  public boolean supportsPython3() {
    return true;
  }

  @Override
  public Icon getLogo() {
    return PythonUltimateIcons.Web2py.Web2py_logo;
  }

  @Nls
  @NotNull
  @Override
  public String getName() {
    return "Web2Py";
  }

  @Override
  public JComponent getSettingsPanel(File baseDir) throws ProcessCanceledException {
    myWeb2PyPanel = new Web2PyProjectCreatePanel();
    // fireStateChanged is passed as the callback, so the panel's validators can notify the
    // generator's listeners.
    myWeb2PyPanel.registerValidators(this::fireStateChanged);
    return myWeb2PyPanel;
  }

  @Override
  public Web2PyNewProjectSettings getProjectSettings() {
    Web2PyNewProjectSettings settings = new Web2PyNewProjectSettings();
    myWeb2PyPanel.saveSettings(settings);

    return settings;
  }

  @Override
  public void configureProject(@NotNull final Project project, @NotNull final VirtualFile baseDir,
                               @NotNull final Web2PyNewProjectSettings settings, @NotNull final Module module,
                               @Nullable final PyProjectSynchronizer synchronizer) {

    assert settings != null;
    String web2PyFolder = settings.getWeb2PyFolder();
    // Every later path (applications, web2py.py, the source roots) is resolved relative to this
    // directory.
    final File web2pyDir = new File(baseDir.getPath() + "/web2py");
    boolean created = FileUtil.createDirectory(web2pyDir);
    // Only a failed directory creation stops project creation; later copy or download errors just
    // show a dialog and the remaining steps still run.
    if (!created) {
      SwingUtilities.invokeLater(() -> Messages.showErrorDialog("Error creating project", "Project Creation Failed"));
      return;
    }

    // A blank or whitespace-only folder setting means no local copy, so the archive is downloaded
    // instead.
    if (!StringUtil.isEmptyOrSpaces(web2PyFolder)) {
      copyExistingWeb2Py(web2pyDir, web2PyFolder);
    }
    else {
      downloadWeb2Py(project, web2pyDir);
    }
    String applicationName = settings.getApplicationName();

    createApplication(web2pyDir, applicationName);
    // Refreshing makes the virtual file system see files written through java.io; the result may
    // be null, which addWeb2PySourceRoots tolerates.
    VirtualFile web2Py = LocalFileSystem.getInstance().refreshAndFindFileByPath(web2pyDir.getPath());
    addWeb2PySourceRoots(project, baseDir, web2Py);
    // The template, run configuration and navigation steps are deferred until the project has
    // finished initializing.
    StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> {
      final TemplatesService service = TemplatesService.getInstance(module);
      service.setTemplateLanguage("Web2Py");

      final PythonRunConfigurationParams configuration = PyRunConfigurationFactory.getInstance().
        createPythonScriptRunConfiguration(module, web2pyDir.getPath() + "/web2py.py");

      configuration.getBaseParams().setWorkingDirectory(web2pyDir.getPath());
      ApplicationManager.getApplication().invokeLater(() -> {
        // A blank name matches createApplication creating nothing, so the bundled app is opened,
        // e.g. applications/welcome/views/default/index.html.
        final String appName = StringUtil.isEmptyOrSpaces(applicationName) ? "welcome" : applicationName;
        final VirtualFile viewFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(
          web2pyDir.getPath() + "/applications/" + appName + "/views/default/index.html");
        if (viewFile != null) {
          final PsiFile viewPsiFile = PsiManager.getInstance(project).findFile(viewFile);
          if (viewPsiFile != null) {
            // The view opens without focus and the controller opens with focus, so the controller
            // ends up as the active editor.
            viewPsiFile.navigate(false);
          }
        }
        final VirtualFile controllerFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(
          web2pyDir.getPath() + "/applications/" + appName + "/controllers/default.py");
        if (controllerFile != null) {
          final PsiFile controllerPsiFile = PsiManager.getInstance(project).findFile(controllerFile);
          if (controllerPsiFile != null) {
            controllerPsiFile.navigate(true);
          }
        }
      });
    });
  }

  public static void addWeb2PySourceRoots(@NotNull final Project project, @NotNull final VirtualFile baseDir, @Nullable VirtualFile web2Py) {
    // site-packages is added first and only if it exists; the web2py directory itself is always
    // passed on, and a null directory is ignored by addSourceRoot.
    if (web2Py != null) {
      VirtualFile sitePackages = web2Py.findChild("site-packages");
      if (sitePackages != null) {
        addSourceRoot(project, baseDir, sitePackages);
      }
    }
    addSourceRoot(project, baseDir, web2Py);
  }

  /**
   * Builds the new app by copying the welcome application, so Web2Py must already be present; e.g.
   * name shop gives applications/shop filled from applications/welcome. A blank name does nothing.
   */
  private static void createApplication(@NotNull final File baseDir, @NotNull final String applicationName) {
    if (!StringUtil.isEmptyOrSpaces(applicationName)) {
      File appDir = new File(baseDir.getPath() + "/applications/" + applicationName);

      final boolean created = FileUtil.createDirectory(appDir);
      // A failed directory creation and a failed copy both end with the same error dialog and no
      // exception.
      if (created) {
        try {
          FileUtil.copyDirContent(new File(baseDir.getPath() + "/applications/welcome"), appDir);
        }
        catch (IOException e) {
          SwingUtilities.invokeLater(() -> Messages.showErrorDialog("Failed to create application " + applicationName, "Project Creation Failed"));
        }
      }
      else {
        SwingUtilities.invokeLater(() -> Messages.showErrorDialog("Failed to create application " + applicationName, "Project Creation Failed"));
      }
    }
  }

  /**
   * Downloads into a temporary file and extracts it into baseDir; the finally block deletes the
   * temp file whether or not download or unzip succeeded.
   */
  private static void downloadWeb2Py(@NotNull final Project project, @NotNull final File baseDir) {
    final File tempFile;
    try {
      tempFile = FileUtil.createTempFile("web2py-generator", null);
    }
    catch (IOException e) {
      SwingUtilities.invokeLater(() -> Messages.showErrorDialog("Can't download " + ourLinkToDownload, "Project Creation Failed"));
      return;
    }
    try {
      downloadAndUnzip(project, ourLinkToDownload, tempFile, baseDir);
    }
    catch (GeneratorException e) {
      SwingUtilities.invokeLater(() -> Messages.showErrorDialog("Can't download " + ourLinkToDownload, "Project Creation Failed"));
    }
    finally {
      FileUtil.delete(tempFile);
    }
  }

  /**
   * Copies the contents of the chosen folder, not the folder itself, so web2py.py lands directly
   * in baseDir.
   */
  private static void copyExistingWeb2Py(@NotNull final File baseDir, @NotNull final String web2PyFolder) {
    final File file = new File(web2PyFolder);
    try {
      FileUtil.copyDirContent(file, baseDir);
    }
    catch (IOException e) {
      SwingUtilities.invokeLater(() -> Messages.showErrorDialog(e.getMessage(), "Project Creation Failed"));
    }
  }


  /**
   * Both steps run synchronously with a progress indicator, so the caller continues only after
   * extraction ends or a GeneratorException is thrown.
   */
  private static void downloadAndUnzip(@Nullable final Project project,
                                       @NotNull final String url,
                                       @NotNull final File tempFile,
                                       @NotNull final File extractToDir) throws GeneratorException {
    GithubDownloadUtil.downloadContentToFileWithProgressSynchronously(project, url, "Downloading Web2Py", tempFile, "web2py", "web2py",
                                                                      false);

    ZipUtil.unzipWithProgressSynchronously(project, "Web2Py archive unzip", tempFile, extractToDir, true);
  }

  @NotNull
  @Override
  public ValidationResult validate(@NotNull final String baseDirPath) {
    // Takes the last path segment as the project name, e.g. /home/u/my_app gives my_app, which
    // passes, while my-app fails because a hyphen is not allowed in a Java identifier.
    final String projectName = PythonStringUtil.getLastSuffix(baseDirPath, String.valueOf(File.separatorChar));
    if (!StringUtil.isJavaIdentifier(projectName)) {
      return new ValidationResult("Project name should only contain letters, numbers and underscores");
    }

    // Before the panel exists only the name check applies.
    return myWeb2PyPanel != null ? myWeb2PyPanel.getValidationResult(projectName) : ValidationResult.OK;
  }


  @Nullable
  @Override
  public ValidationResult warningValidation(@Nullable Sdk sdk) {
    return (myWeb2PyPanel == null) ? ValidationResult.OK : myWeb2PyPanel.getWarnings();
  }

  /**
   * Adds root as a source folder of the first module only, and only inside content entries whose
   * root equals baseDir.
   */
  public static void addSourceRoot(final Project project, final VirtualFile baseDir, final VirtualFile root) {
    final Module[] modules = ModuleManager.getInstance(project).getModules();
    // Nothing happens when the project has no modules or the root could not be found.
    if (modules.length > 0 && root != null) {
      // Changing and committing the root model requires a write action; the model is committed
      // even if no content entry matched.
      ApplicationManager.getApplication().runWriteAction(() -> {
        final ModifiableRootModel model = ModuleRootManager.getInstance(modules[0]).getModifiableModel();
        final ContentEntry[] contentEntries = model.getContentEntries();
        for (ContentEntry contentEntry : contentEntries) {
          if (Comparing.equal(contentEntry.getFile(), baseDir)) {
            contentEntry.addSourceFolder(root, false);
          }
        }
        model.commit();
      });
    }
  }
}
