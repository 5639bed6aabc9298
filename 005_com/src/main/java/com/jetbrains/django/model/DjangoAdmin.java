/*
 * Creates a Django project on disk and wires up its settings. It runs django-admin.py startproject
 * with the SDK's interpreter and, unless useFolder is set, lifts the generated folder's contents
 * into the chosen root. It then optionally runs manage.py startapp, adds a template directory to
 * settings.py, and edits settings.py and urls.py in place. createProject drives this sequence and
 * checks each external run's stderr with isErrorOutput before going on. The document edits happen
 * inside one write command and are saved at its end. The class also offers helpers to find
 * settings.py and to run manage.py or a Python snippet.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Output;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.django.run.Runner;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoFileUtil;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.VirtualFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoAdmin {
  private static final String djangoAdminScript = "django-admin.py";
  private static final String startProjectCommand = "startproject";
  private static final String startAppCommand = "startapp";
  /**
   * Passed with ")" to DjangoFileUtil.replace in addTemplateDir, as the anchor for the
   * TEMPLATE_DIRS entry in settings.py.
   */
  private static final String templateDirsMarker = "TEMPLATE_DIRS = (";

  private DjangoAdmin() {

  }

  public static void createProject(@Nullable Project project, @NotNull Sdk sdk, VirtualFile folder, @NotNull String projectName,
                                   String appName, String standardDir, @Nullable String djangoPath, boolean addAdmin, boolean useFolder)
    throws ExecutionException {
    // Without a Django path neither the script location nor the environment can be built, so
    // nothing is created and only a dialog is shown.
    if (djangoPath == null) {
      Messages.showErrorDialog(DjangoBundle.message("no-django"), DjangoBundle.message("project-create-error"));
      return;
    }
    Map<String, String> env = buildDjangoEnv(djangoPath);
    Output output = generateProject(project, sdk, folder.getPath(), djangoPath, projectName);

    // Stderr holding only warnings does not stop creation; isErrorOutput decides.
    if (isErrorOutput(output.getStderr())) {
      return;
    }
    // The virtual file system must see the generated folder before it is moved or looked up with
    // findChild.
    folder.refresh(false, true);
    // Moves the generated project contents up into folder itself, so later steps treat folder as
    // the project root.
    if (!useFolder) {
      backupProjectFolder(folder.getPath(), projectName);
      folder.refresh(false, true);
    }

    if (!StringUtil.isEmpty(appName)) {
      if (useFolder) {
        // the generated project folder becomes the base for all further steps
        folder = folder.findChild(projectName);
        if (folder == null) {
          Messages.showErrorDialog(DjangoBundle.message("no-project-folder"), DjangoBundle.message("project-create-error"));
          return;
        }
      }
      // A failed startapp does not abort; appName is cleared so settings.py never lists an app
      // that was not created.
      output = createApp(project, sdk, folder.getPath(), appName, env);
      if (isErrorOutput(output.getStderr())) {
        appName = null;
      }
    }

    // A null directory returns early, but an IOException only shows the dialog and still continues
    // to the settings step.
    try {
      final VirtualFile filesDir = VfsUtil.createDirectoryIfMissing(standardDir);
      if (filesDir == null) {
        showCreateFolderError(standardDir);
        return;
      }
      addTemplateDir(folder.getPath(), projectName, filesDir.getPath());
    }
    catch (IOException e) {
      showCreateFolderError(standardDir);
    }

    folder.refresh(false, true);
    if (addAdmin || !StringUtil.isEmpty(appName)) {
      // When no child named projectName exists under folder, the app is qualified by the project,
      // e.g. project "site" and app "blog" give "site.blog".
      if (!StringUtil.isEmpty(appName) && folder.findChild(projectName) == null) {
        appName = projectName + "." + appName;
      }

      configureSettings(project, projectName, folder, addAdmin, appName);
    }
  }

  /**
   * Empty stderr counts as success, and any text without "warning" counts as failure, as does any
   * text with "error", case ignored. For example "UserWarning: x" passes, while "Traceback ..."
   * and "Warning: error" fail.
   */
  private static boolean isErrorOutput(String stdErr) {
    return stdErr.length() > 0 && (stdErr.toLowerCase().contains("error") || !stdErr.toLowerCase().contains("warning"));
  }

  /**
   * Renames root/projectName to an unused name built from projectName + ".bk", then moves that
   * folder's contents into root itself.
   */
  private static void backupProjectFolder(String root, String projectName) {
    final File rootDir = new File(root);
    final File project = new File(rootDir, projectName);
    final File backup = FileUtil.findSequentNonexistentFile(rootDir, projectName + ".bk", "");
    try {
      FileUtil.rename(project, backup);
    }
    catch (Exception e) {
      Messages.showErrorDialog("Cant move project folder", DjangoBundle.message("project-create-error"));
    }
    final File from = backup;
    final File to = rootDir;
    FileUtil.moveDirWithContent(from, to);
  }

  private static void configureSettings(@NotNull final Project project, final String projectName, @NotNull final VirtualFile folder,
                                        final boolean addAdmin, @Nullable final String defaultApp) {
    // Document edits are made inside a write command, as the IDE requires for changing documents.
    new WriteCommandAction(project, new PsiFile[0]) {
      @Override
      protected void run(Result result) throws Throwable {
        final VirtualFile settings = findSettings(folder, projectName);
        if (settings == null) {
          return;
        }
        final FileDocumentManager documentManager = FileDocumentManager.getInstance();
        final Document settingsDocument = documentManager.getDocument(settings);
        if (settingsDocument != null) {
          // A null admin entry is passed when addAdmin is false; addInstalledApps skips nulls.
          addInstalledApps(settingsDocument, addAdmin ? "django.contrib.admin" : null, defaultApp);
          documentManager.saveDocument(settingsDocument);
        }
        // urls.py is looked for only in the same folder as settings.py.
        if (addAdmin && settings.getParent() != null) {
          final VirtualFile urls = settings.getParent().findChild("urls.py");
          if (urls != null) {
            final Document urlsDocument = documentManager.getDocument(urls);
            if (urlsDocument != null) {
              uncommentAdminUrls(urlsDocument);
              documentManager.saveDocument(urlsDocument);
            }
          }
        }
      }
    }.execute();
  }

  @Nullable
  public static VirtualFile findSettings(VirtualFile contentRoot, String name) {
    VirtualFile settings = findSettingsFile(contentRoot);
    if (settings == null) {
      settings = findSettingsFile(contentRoot.findChild(name));
    }
    return settings;
  }

  @Nullable
  private static VirtualFile findSettingsFile(@Nullable VirtualFile dir) {
    if (dir == null) {
      return null;
    }
    return dir.findChild("settings.py");
  }

  /**
   * After the "INSTALLED_APPS =" line, any line starting with "    # '" plus a wanted name is
   * uncommented by deleting the two characters at columns 4 and 5, and that name leaves the set.
   * At the first line starting with ")" the names still left are inserted above it, and the scan
   * stops. Duplicate names collapse in the set. Nulls are ignored.
   */
  private static void addInstalledApps(@NotNull Document doc, String... names) {
    boolean firstFound = false;
    Set<String> appsSet = Sets.newHashSet(names);
    for (int i = 0; i < doc.getLineCount(); i++) {
      final int start = doc.getLineStartOffset(i);
      final String line = doc.getCharsSequence().subSequence(start, doc.getLineEndOffset(i)).toString();
      if (line.startsWith("INSTALLED_APPS =")) {
        firstFound = true;
      }
      else if (firstFound && line.startsWith(")")) {
        for (String name : appsSet) {
          if (name == null) continue;
          // Each entry goes in at the same offset, so later ones land above earlier ones; the
          // order follows the HashSet's iteration.
          doc.insertString(start, "    '" + name + "',\n");
        }
        break;
      }
      else if (firstFound) {
        for (Iterator<String> iterator = appsSet.iterator(); iterator.hasNext(); ) {
          String app = iterator.next();
          // Uncommenting keeps the line count, so index i stays aligned with the document.
          if (line.startsWith("    # '" + app)) {
            doc.replaceString(start + 4, start + 6, "");
            iterator.remove();
          }
        }
      }
    }
  }

  /**
   * Top-level commented admin lines lose their leading "# ", and indented admin url patterns lose
   * "# " after the four-space indent.
   */
  private static void uncommentAdminUrls(@NotNull Document doc) {
    for (int i = 0; i < doc.getLineCount(); i++) {
      final int start = doc.getLineStartOffset(i);
      final String line = doc.getCharsSequence().subSequence(start, doc.getLineEndOffset(i)).toString();
      if (line.startsWith("# from django.contrib import admin") || line.startsWith("# admin.autodiscover")) {
        doc.deleteString(start, start + 2);
      }
      else if (line.startsWith("    # (r'^admin/'") || line.startsWith("    # url(r'^admin/")) {
        doc.deleteString(start + 4, start + 6);
      }
    }
  }

  private static void showCreateFolderError(String dirName) {
    Messages.showErrorDialog(DjangoBundle.message("create-folder-error", dirName), DjangoBundle.message("project-create-error"));
  }

  private static void addTemplateDir(String root, String projectName, String dir) throws IOException {
    final VirtualFile contentRoot = VirtualFileUtil.findFile(root);
    final VirtualFile file = findSettings(contentRoot, projectName);
    if (file == null) return;

    // A blank directory adds nothing; otherwise the path is written single-quoted with a trailing
    // comma.
    if (dir.trim().length() > 0)
      DjangoFileUtil.replace(file.getPath(), templateDirsMarker, ")", "'" + dir + "',");
  }

  private static Output generateProject(@Nullable Project project, @NotNull Sdk sdk, @Nullable String workDirectory,
                                        @NotNull String djangoPath, @NotNull String args) throws ExecutionException {
    // The script is expected directly inside djangoPath.
    String scriptPath = VirtualFileUtil.buildSystemIndependentPath(djangoPath, djangoAdminScript);
    return Runner.runInPath(project,
                            workDirectory, true, buildDjangoEnv(djangoPath), sdk.getHomePath(), scriptPath, startProjectCommand, args);
  }

  private static Map<String, String> buildDjangoEnv(final String djangoPath) {
    Map<String, String> env = Maps.newHashMap();
    DjangoUtil.addDjangoPathToEnv(djangoPath, env);
    return env;
  }


  private static Output createApp(Project project,
                                  Sdk sdk,
                                  String rootDir, String name, Map<String, String> env) throws ExecutionException {
    return runManage(project, sdk, rootDir, env, startAppCommand, name);
  }


  public static Output runManage(Project project,
                                 Sdk sdk,
                                 String rootDir, Map<String, String> env, String... closure) throws ExecutionException {
    // Arguments are laid out as [interpreter, "manage.py", closure...]; for example, closure
    // ("startapp", "blog") gives [home, "manage.py", "startapp", "blog"].
    String[] args = new String[closure.length + 2];
    args[0] = sdk.getHomePath();
    args[1] = "manage.py";
    System.arraycopy(closure, 0, args, 2, closure.length);

    return Runner.runInPath(project, rootDir, true, env, args);

  }

  /**
   * Runs the interpreter with -c and the given code. Unlike runManage, it passes false and no
   * environment, and its Output is discarded.
   */
  public static void runPython(Project project, Sdk sdk, String rootDir, String closure) throws ExecutionException {
    String[] args = new String[3];
    args[0] = sdk.getHomePath();
    args[1] = "-c";
    args[2] = closure;

    Runner.runInPath(project, rootDir, false, null, args);
  }

}
