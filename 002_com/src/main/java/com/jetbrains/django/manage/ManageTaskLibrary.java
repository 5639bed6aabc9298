/*
 * Finds manage.py commands by scanning each installed app's management.commands package for Python
 * files with a top-level class Command that derives from a class in django.core.management.base
 * whose name ends in Command. Each match becomes an instance of the same-named class in this
 * package, created by reflection, so a Command extending LabelCommand yields a LabelCommand. When
 * the app list is empty, the project root folder is scanned instead.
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
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ManageTaskLibrary {

  public static final String DJANGO_CORE = "django.core";
  public static final String COMMANDS_REL_PATH = "management.commands";

  private ManageTaskLibrary() {
  }

  public static List<BaseCommand> collectManageTasks(@NotNull Module module, boolean withDjangoCore) {
    List<BaseCommand> tasks = Lists.newArrayList();
    // Copied so the add and remove calls do not touch the list from the settings.
    List<String> appNames = Lists.newArrayList(DjangoSettingsPy.getInstalledApps(module));
    // Including django.core brings in the built-in commands; otherwise four contrib apps are
    // removed from the scan.
    if (withDjangoCore) {
      appNames.add(DJANGO_CORE);
    } else {
      appNames.remove("django.contrib.auth");
      appNames.remove("django.contrib.contenttypes");
      appNames.remove("django.contrib.sessions");
      appNames.remove("django.contrib.sites");
    }
    for (String app : appNames) {
      collectManageTasksForApp(tasks, module, app);
    }

    // The list can be empty only without django.core and with no remaining apps.
    if (appNames.size() == 0) {
      collectCurrentProjectTasks(tasks, module);
    }
    return tasks;
  }

  private static void collectCurrentProjectTasks(List<BaseCommand> tasks, @NotNull Module module) {
    DjangoFacet djangoFacet = DjangoFacet.getInstance(module);
    // Requires the module to have a Django facet, since it is dereferenced without a check.
    VirtualFile projectRoot = djangoFacet.getConfiguration().getProjectRootFolderFile();
    if (projectRoot != null) {
      collectCommands(tasks, COMMANDS_REL_PATH, module, PsiManager.getInstance(module.getProject()).findDirectory(projectRoot));
    }
  }

  private static void collectManageTasksForApp(List<BaseCommand> tasks, @NotNull Module module, String app) {
    PyFile settingsFile = DjangoSettingsPy.getSettingsFile(module);
    if (settingsFile == null) {
      return;
    }
    // The settings file is the context for resolving the app package; app blog gives
    // blog.management.commands. Without a settings file, the app contributes nothing.
    collectCommands(tasks, app + "." + COMMANDS_REL_PATH, module, settingsFile);
  }

  private static void collectCommands(List<BaseCommand> tasks, @NotNull String manageCommandsFolder, @NotNull Module module, PsiElement context) {
    PsiDirectory dir = DjangoUtil.searchProjectFolder(manageCommandsFolder, context, module);
    if (dir == null) return;
    // Only direct children that are Python files are read; the command name is the file name
    // without its last extension, so runjobs.py gives runjobs.
    for (PsiElement child : dir.getChildren()) {
      if (child instanceof PyFile) {
        PyFile file = (PyFile)child;
        List<PyClass> classes = file.getTopLevelClasses();
        for (PyClass clazz : classes) {
          PyClass commandClazz = getCommandClass(clazz);
          if (commandClazz != null) {
            tasks.add(createManageTask(PythonStringUtil.removeLastSuffix(file.getName(), "."), getHelpField(clazz), commandClazz));
          }
        }
      }
    }
  }

  /**
   * Joins every string literal in the value assigned to the first help attribute, so help = "Runs
   * " "jobs" gives Runs jobs; non-literal parts add nothing, and no help attribute gives an empty
   * string.
   */
  private static String getHelpField(PyClass clazz) {
    for (PyTargetExpression attribute : clazz.getClassAttributes()) {
      if ("help".equals(attribute.getName())) {
        if (attribute.getParent() != null && attribute.getParent() instanceof PyAssignmentStatement) {
          PyExpression val = ((PyAssignmentStatement)attribute.getParent()).getAssignedValue();
          StringBuilder result = new StringBuilder();
          Collection<PyStringLiteralExpression> literals = PsiTreeUtil.collectElementsOfType(val, PyStringLiteralExpression.class);
          for (PyStringLiteralExpression stringEx : literals) {
            result.append(stringEx.getStringValue());
          }
          return result.toString();
        }
      }
    }
    return "";
  }

  private static BaseCommand createManageTask(String commandName, String commandHelp, PyClass commandSuper) {
    String commandType = commandSuper.getName();
    try {
      // The Django base class name must match a class in this package with a (String, String)
      // constructor; otherwise an IllegalStateException stops the whole collection.
      Class commandClass = Class.forName(ManageTaskLibrary.class.getPackage().getName() + "." + commandType);
      Constructor constructor = commandClass.getConstructor(String.class, String.class);
      return ((BaseCommand)constructor.newInstance(commandName, commandHelp));
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }

  }

  @Nullable
  private static PyClass getCommandClass(PyClass clazz) {
    // Only classes named exactly Command qualify; the first ancestor such as
    // django.core.management.base.AppCommand decides the type.
    if (!"Command".equals(clazz.getName())) return null;
    for (PyClass cls : clazz.getAncestorClasses()) {
      String qName = cls.getQualifiedName();
      if (qName != null && qName.startsWith("django.core.management.base.") && qName.endsWith("Command")) {
        return cls;
      }
    }
    return null;
  }
}
