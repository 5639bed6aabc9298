/*
 * A single shared instance lists the manage.py commands offered for a Django module. Built-in
 * tasks are cached in a name-sorted map on the first call. Custom commands are collected again on
 * every call and added after them.
 */
package com.jetbrains.django.actions.manage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.intellij.openapi.module.Module;
import com.jetbrains.django.manage.BaseCommand;
import com.jetbrains.django.manage.ManageTaskLibrary;
import com.jetbrains.django.manage.ManageTasksModel;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ManageTaskActions {
  private final static ManageTaskActions INSTANCE = new ManageTaskActions();

  private Map<String, BaseCommand> myActions;

  public static ManageTaskActions getInstance() { return INSTANCE; }

  ManageTaskActions() {}

  @NotNull
  public List<BaseCommand> getCommands(@NotNull final Module djangoModule) {
    // The cache is filled only on the first call, from the module given then, and later calls
    // reuse it. Duplicate names keep the last task put.
    if (myActions == null) {
      myActions = Maps.newTreeMap();
      for (BaseCommand command : ManageTasksModel.getTasks(djangoModule)) {
        myActions.put(command.getName(), command);
      }
    }
    LinkedList<BaseCommand> list = Lists.newLinkedList(myActions.values());
    // add custom commands
    for (BaseCommand command : ManageTaskLibrary.collectManageTasks(djangoModule, true)) {
      // A custom command is skipped when a cached task has the same name.
      if (!myActions.containsKey(command.getName()))
        list.add(command);
    }
    return list;
  }
}
