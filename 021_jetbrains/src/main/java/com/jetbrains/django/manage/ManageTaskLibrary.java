/*
 * Discovers manage.py commands by scanning Python sources. For each installed app plus
 * django.core, it locates that app's management.commands package relative to the settings file. In
 * each Python file there, it looks for a top-level class named Command inheriting from a class in
 * django.core.management.base. Each match becomes an instance of the same-named class in this
 * package, named after the file and described by the class's help attribute. All results go into
 * one list in app order.
 */
package com.jetbrains.django.manage;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ManageTaskLibrary {

  public final static String DJANGO_CORE = "django.core";
  public final static String COMMANDS_REL_PATH = "management.commands";

  private ManageTaskLibrary() {
  }

  /**
   * Collects manage.py commands of the installed apps and of django.core.
   *
   * The order of tasks is the following:
   * 1. Installed apps
   * 2. Base (django.core)
   * 3. Current project, only if the list of apps is empty
   */
  public static List<BaseCommand> collectManageTasks(@NotNull final Module module) {
    final List<BaseCommand> tasks = Lists.newArrayList();
    final List<String> installedApps = Lists.newArrayList(DjangoSettingsPy.getInstalledApps(module));
    // django.core is appended last, so commands from installed apps precede the built-in ones in
    // the result.
    installedApps.add(DJANGO_CORE); // always add base
    for (String app : installedApps) {
      collectTasksForApp(tasks, module, app);
    }
    if (installedApps.size() == 0) {
      collectCurrentProjectTasks(tasks, module);
    }

    return tasks;
  }

  private static void collectCurrentProjectTasks(final List<BaseCommand> tasks, @NotNull final Module module) {
    final DjangoFacetConfiguration config = (DjangoFacetConfiguration)DjangoFacet.getInstance(module).getConfiguration();
    final VirtualFile rootModel = config.getProjectRootFolderFile();
    if (rootModel != null) {
      collectCommands(tasks, COMMANDS_REL_PATH, module, PsiManager.getInstance(module.getProject()).findDirectory(rootModel));
    }
  }

  private static void collectTasksForApp(final List<BaseCommand> tasks, @NotNull final Module module, final String app) {
    // The settings file anchors resolution of the dotted package path; without one, the app
    // contributes nothing.
    final PyFile settings = DjangoSettingsPy.getSettingsFile(module);
    if (settings == null) return;

    // For example, app "blog" gives the folder "blog.management.commands".
    final String folder = app + "." + COMMANDS_REL_PATH;
    collectCommands(tasks, folder,module, settings);
  }

  private static void collectCommands(final List<BaseCommand> tasks, @NotNull final String folder, @NotNull final Module module,
                                      PsiElement rootModel) {

    // Apps without a commands package are skipped.
    final PsiDirectory root = DjangoUtil.searchProjectFolder(folder, rootModel, module);
    if (root == null) return;

    for (PsiElement e : root.getChildren()) {
      if (e instanceof PyFile) {
        final PyFile f = (PyFile)e;
        for (PyClass cls : f.getTopLevelClasses()) {
          final PyClass baseCls = findCommandBase(cls);
          if (baseCls != null) {
            // The name drops the last extension, so "migrate.py" becomes "migrate".
            tasks.add(createCommand(PythonStringUtil.removeLastSuffix(f.getName(), "."), readHelpText(cls), baseCls));
          }
        }
      }
    }
  }

  private static String readHelpText(final PyClass cls) {
    // Only the first class attribute named help that sits in an assignment counts. Every string
    // literal inside its value is concatenated, so help = ("a " "b") yields "a b". A class with no
    // such attribute gets an empty string.
    for (PyTargetExpression var : cls.getClassAttributes()) {
      if ("help".equals(var.getName())) {
        if (var.getParent() == null || !(var.getParent() instanceof PyAssignmentStatement)) continue; // we're interested only in assignments

        final PyExpression assignedValue = ((PyAssignmentStatement)var.getParent()).getAssignedValue();
        final StringBuilder help = new StringBuilder();
        for (PyStringLiteralExpression expr : PsiTreeUtil
          .collectElementsOfType(assignedValue, PyStringLiteralExpression.class)) {
          help.append(expr.getStringValue());
        }
        return help.toString();
      }
    }
    return "";
  }

  private static BaseCommand createCommand(final String name, final String help, PyClass baseCls) {
    final String baseClassName = baseCls.getName();

    // Reflection maps the Django base class to the same-named class in this package; for example,
    // a LabelCommand base instantiates com.jetbrains.django.manage.LabelCommand through its
    // (String, String) constructor. A missing class or constructor ends in IllegalStateException,
    // which aborts the whole collection.
    try {
      // the command class of this package bearing the same name as the Django base class
      return (BaseCommand)Class.forName(ManageTaskLibrary.class.getPackage().getName() + "." + baseClassName).getConstructor(
        String.class, String.class).newInstance(name, help);
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Nullable
  private static PyClass findCommandBase(PyClass cls) {
    // Only classes literally named Command qualify. The first ancestor in
    // django.core.management.base whose name ends in Command is returned, e.g.
    // django.core.management.base.NoArgsCommand.
    if (!"Command".equals(cls.getName())) return null;

    for (PyClass base : cls.getAncestorClasses()) {
      final String qName = base.getQualifiedName();
      if (qName != null && qName.startsWith("django.core.management.base.") && qName.endsWith("Command")) {
        return base;
      }
    }
    return null;
  }
}
