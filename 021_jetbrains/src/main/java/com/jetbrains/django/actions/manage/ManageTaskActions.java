/*
 * Supplies the list of manage.py commands for a module. Custom tasks come first, sorted by name,
 * followed by library tasks whose names no custom task already uses.
 */
package com.jetbrains.django.actions.manage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.intellij.openapi.module.Module;
import com.jetbrains.django.manage.BaseCommand;
import com.jetbrains.django.manage.ManageTaskLibrary;
import com.jetbrains.django.manage.ManageTasksModel;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ManageTaskActions {
  private static final ManageTaskActions INSTANCE = new ManageTaskActions();
  /**
   * Custom tasks keyed by name, sorted by the tree map. The map is filled on the first getCommands
   * call and reused by every later call, whatever module is passed.
   */
  private Map<String, BaseCommand> commandsByName;

  public static ManageTaskActions getInstance() {
    return INSTANCE;
  }

  ManageTaskActions() {
  }

  @NotNull
  public List<BaseCommand> getCommands(@NotNull Module djangoModule) {
    if (commandsByName == null) {
      commandsByName = Maps.newTreeMap();
      // A later custom task with the same name replaces an earlier one in the map.
      for (final BaseCommand customTask : ManageTasksModel.getCustomTasks(djangoModule)) {
        commandsByName.put(customTask.getName(), customTask);
      }
    }

    final List<BaseCommand> result = Lists.newLinkedList(commandsByName.values());
    // Library tasks are collected again on each call. A library task named like a custom task is
    // dropped, so the custom one wins.
    for (BaseCommand task : ManageTaskLibrary.collectManageTasks(djangoModule)) {
      if (!commandsByName.containsKey(task.getName())) {
        result.add(task);
      }
    }

    return result;
  }

}
