/*
 * Discovers Django management commands for a module and wraps each one as a BaseCommand. For every
 * installed app plus django.core, it resolves the app's management.commands folder from the
 * settings file. It then scans each Python file there for a top-level class named Command that
 * derives from a django.core.management.base class, and reads that class's help text. The matched
 * base class's name selects a Java command class of the same name in this package, which is built
 * by reflection.
 */
package com.jetbrains.django.manage.deperecated;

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

import java.lang.reflect.Constructor;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ManageTaskLibrary {

  public static final String DJANGO_CORE = "django.core";
  public static final String COMMANDS_REL_PATH = "management.commands";

  private ManageTaskLibrary() {
  }

  public static List<BaseCommand> collectManageTasks(@NotNull Module module) {
    final List<BaseCommand> result = Lists.newArrayList();
    // Copies the settings list so that adding django.core does not touch the list the settings
    // lookup returned.
    final List<String> apps = Lists.newArrayList(DjangoSettingsPy.getInstalledApps(module));
    apps.add(DJANGO_CORE);

    for (String app : apps) {
      collectManageTasksForApp(result, module, app);
    }

    if (apps.size() == 0) {
      collectCurrentProjectTasks(result, module);
    }

    return result;
  }

  /**
   * Searches management.commands under the facet's configured project root; it adds nothing when
   * no root folder is set.
   */
  private static void collectCurrentProjectTasks(List<BaseCommand> result, @NotNull Module module) {
    VirtualFile projectRootFolderFile =
      ((DjangoFacetConfiguration)DjangoFacet.getInstance(module).getConfiguration()).getProjectRootFolderFile();
    if (projectRootFolderFile != null) {
      collectCommands(result, COMMANDS_REL_PATH, module,
                      PsiManager.getInstance(module.getProject()).findDirectory(projectRootFolderFile));
    }
  }

  /**
   * Without a settings file there is no element to resolve the folder from, so the app contributes
   * no commands.
   */
  private static void collectManageTasksForApp(List<BaseCommand> result, @NotNull Module module, String app) {
    final PyFile settings = DjangoSettingsPy.getSettingsFile(module);
    if (settings == null) {
      return;
    }
    // For example, app "django.core" gives the dotted path "django.core.management.commands".
    collectCommands(result, app + "." + COMMANDS_REL_PATH, module, settings);
  }

  private static void collectCommands(List<BaseCommand> result, @NotNull String manageCommandsFolder, @NotNull Module module, PsiElement settings) {
    PsiDirectory folder = DjangoUtil.searchProjectFolder(manageCommandsFolder, settings, module);

    if (folder == null) {
      return;
    }
    // Every top-level class accepted by findCommandBase adds one command. Its name is the file
    // name with its last dot-suffix removed, so several matching classes in one file share that
    // name.
    for (PsiElement pyFile: folder.getChildren()) {
      if (pyFile instanceof PyFile) {
        PyFile file = (PyFile) pyFile;
        for (final PyClass clazz : file.getTopLevelClasses()) {
          final PyClass baseClass = findCommandBase(clazz);
          if (baseClass != null) {
            result.add(createCommand(PythonStringUtil.removeLastSuffix(file.getName(), "."), getHelpText(clazz), baseClass));
          }
        }
      }
    }
  }

  /**
   * Uses the first class attribute named help that is a plain assignment. It joins every string
   * literal inside the assigned value, so split or concatenated literals become one text. It
   * returns an empty string when no such attribute exists.
   */
  private static String getHelpText(PyClass clazz) {
    for (PyTargetExpression expr : clazz.getClassAttributes()) {
      if ("help".equals(expr.getName()) && expr.getParent() != null) {
        if (expr.getParent() instanceof PyAssignmentStatement) {
          PyAssignmentStatement assignment = (PyAssignmentStatement) expr.getParent();
          PyExpression value = assignment.getAssignedValue();
          StringBuilder buf = new StringBuilder();
          for (PyStringLiteralExpression literal : PsiTreeUtil.collectElementsOfType(value, PyStringLiteralExpression.class)) {
            buf.append(literal.getStringValue());
          }
          return buf.toString();
        }
      }
    }
    return "";
  }

  /**
   * For example, base class AppCommand loads this package's AppCommand through its public (String,
   * String) constructor. Any failure, such as a missing class, a missing public constructor or a
   * class that is not a BaseCommand, becomes an IllegalStateException and aborts the whole
   * collection.
   */
  private static BaseCommand createCommand(String name, String helpText, PyClass baseClass) {
    String className = baseClass.getName();
    try {
      Class<?> clazz = Class.forName(ManageTaskLibrary.class.getPackage().getName() + "." + className);
      Constructor<?> constructor = clazz.getConstructor(String.class, String.class);
      return (BaseCommand) constructor.newInstance(name, helpText);
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Nullable
  private static PyClass findCommandBase(PyClass clazz) {
    if (!"Command".equals(clazz.getName())) {
      return null;
    }
    for (PyClass ancestor: clazz.getAncestorClasses()) {
      String name = ancestor.getQualifiedName();
      if (name != null && name.startsWith("django.core.management.base.") && name.endsWith("Command")) {
        return ancestor;
      }
    }
    return null;
  }
}
