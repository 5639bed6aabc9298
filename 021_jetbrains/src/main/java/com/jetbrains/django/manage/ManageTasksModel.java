/*
 * Builds the fixed list of standard manage.py commands offered for a module. Some are plain
 * BaseCommand instances, and others are specialised subclasses that gather their own arguments or
 * run differently. Several entries depend on DjangoUtil.isDjangoVersion checks against the module.
 * Each call builds a fresh list in insertion order, so callers may modify it.
 */
package com.jetbrains.django.manage;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.jetbrains.django.actions.manage.CreateSuperUserTask;
import com.jetbrains.django.actions.manage.CreateTask;
import com.jetbrains.django.actions.manage.DjangoTestTask;
import com.jetbrains.django.actions.manage.ShellTask;
import com.jetbrains.django.actions.manage.SqlMigrateTask;
import com.jetbrains.django.util.DjangoUtil;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ManageTasksModel {
  private ManageTasksModel() {
  }

  /**
   * The shared instance carries no state, and getCustomTasks is static and does not use it.
   */
  private static final ManageTasksModel instance = new ManageTasksModel();

  public static ManageTasksModel getInstance() {
    return instance;
  }

  public static List<BaseCommand> getCustomTasks(@Nullable Module module) {
    List<BaseCommand> commands = Lists.newArrayList();

    // cleanup is added only when isDjangoVersion(module, 3, 6) holds.
    if (DjangoUtil.isDjangoVersion(module, 3, 6)) commands.add(new BaseCommand("cleanup"));
    commands.add(new BaseCommand("compilemessages"));
    commands.add(new CreateTask("createcachetable"));
    commands.add(new CreateSuperUserTask());
    commands.add(new BaseCommand("diffsettings"));
    commands.add(new AppCommand("dumpdata", false));
    commands.add(new BaseCommand("flush"));
    commands.add(new BaseCommand("inspectdb"));
    commands.add(new LabelCommand("makemessages"));
    // reset and sqlreset are added only when isDjangoVersion(module, 5, Integer.MAX_VALUE) is
    // false, and clearsessions only when it is true. The list therefore holds either that pair or
    // clearsessions, never both.
    if (!DjangoUtil.isDjangoVersion(module, 5, Integer.MAX_VALUE)) commands.add(new AppCommand("reset", false));
    commands.add(new AppCommand("sql"));
    commands.add(new AppCommand("sqlall"));
    commands.add(new AppCommand("sqlclear"));
    commands.add(new AppCommand("sqlcustom"));
    commands.add(new BaseCommand("sqlflush"));
    commands.add(new AppCommand("sqlindexes"));
    if (!DjangoUtil.isDjangoVersion(module, 5, Integer.MAX_VALUE)) commands.add(new AppCommand("sqlreset"));
    commands.add(new AppCommand("sqlsequencereset"));
    commands.add(new CreateTask("startapp"));
    commands.add(new BaseCommand("syncdb"));
    commands.add(new DjangoTestTask());
    // sqlmigrate has its own gate, a check with arguments 7 and Integer.MAX_VALUE.
    if (DjangoUtil.isDjangoVersion(module, 7, Integer.MAX_VALUE)) commands.add(new SqlMigrateTask());
    commands.add(new BaseCommand("validate"));

    commands.add(new ShellTask());
    commands.add(new BaseCommand("dbshell"));
    commands.add(new BaseCommand("testserver"));
    commands.add(new BaseCommand("runfcgi"));
    commands.add(new LabelCommand("loaddata", "fixture [fixture...]"));
    commands.add(new BaseCommand("sqlinitialdata"));
    commands.add(new BaseCommand("runserver"));
    commands.add(new BaseCommand("changepassword"));
    if (DjangoUtil.isDjangoVersion(module, 5, Integer.MAX_VALUE)) commands.add(new BaseCommand("clearsessions"));
    return commands;
  }
}
