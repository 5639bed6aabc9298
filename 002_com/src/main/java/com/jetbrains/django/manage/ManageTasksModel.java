/*
 * Builds the list of Django management commands offered for a module, each wrapped in BaseCommand
 * or one of its subclasses, in a fixed order. A new list is built on every call, so nothing is
 * shared between callers. Three entries depend on DjangoUtil.isDjangoVersionAtLeast(module, 5):
 * reset and sqlreset are added only when it returns false, and clearsessions only when it returns
 * true.
 */
package com.jetbrains.django.manage;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.jetbrains.django.actions.manage.CreateSuperUserTask;
import com.jetbrains.django.actions.manage.CreateTask;
import com.jetbrains.django.actions.manage.DjangoTestTask;
import com.jetbrains.django.actions.manage.ShellTask;
import com.jetbrains.django.util.DjangoUtil;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ManageTasksModel {
    private ManageTasksModel() {
    }

    // singleton
    private static final ManageTasksModel INSTANCE = new ManageTasksModel();

    /**
     * Returns the one instance created when the class loads; getTasks is static and does not need
     * it.
     */
    public static ManageTasksModel getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new mutable list on each call, so a caller can change it without affecting other
     * callers. The nullable module is only handed on to the version checks.
     */
    public static List<BaseCommand> getTasks(@Nullable Module module) {
        List<BaseCommand> result = Lists.newArrayList();

        result.add(new BaseCommand("cleanup"));
        result.add(new BaseCommand("compilemessages"));
        result.add(new CreateTask("createcachetable"));
        result.add(new CreateSuperUserTask());
        result.add(new BaseCommand("diffsettings"));
        result.add(new AppCommand("dumpdata", false));
        result.add(new BaseCommand("flush"));
        result.add(new BaseCommand("inspectdb"));
        result.add(new LabelCommand("makemessages"));
        // The same check guards sqlreset below, and its negation guards clearsessions at the end,
        // so these entries never appear together in one list.
        if (!DjangoUtil.isDjangoVersionAtLeast(module, 5)) {
            result.add(new AppCommand("reset", false));
        }
        result.add(new AppCommand("sql"));
        result.add(new AppCommand("sqlall"));
        result.add(new AppCommand("sqlclear"));
        result.add(new AppCommand("sqlcustom"));
        result.add(new BaseCommand("sqlflush"));
        result.add(new AppCommand("sqlindexes"));
        if (!DjangoUtil.isDjangoVersionAtLeast(module, 5)) {
            result.add(new AppCommand("sqlreset"));
        }
        result.add(new AppCommand("sqlsequencereset"));
        result.add(new CreateTask("startapp"));
        result.add(new BaseCommand("syncdb"));
        result.add(new DjangoTestTask());
        result.add(new BaseCommand("validate"));

        // other useful tasks
        result.add(new ShellTask());
        result.add(new BaseCommand("dbshell"));
        result.add(new BaseCommand("testserver"));
        result.add(new BaseCommand("runfcgi"));
        result.add(new LabelCommand("loaddata", "fixture [fixture...]"));
        result.add(new BaseCommand("sqlinitialdata"));
        result.add(new BaseCommand("runserver"));
        result.add(new BaseCommand("changepassword"));
        if (DjangoUtil.isDjangoVersionAtLeast(module, 5)) {
            result.add(new BaseCommand("clearsessions"));
        }

        return result;
    }
}
