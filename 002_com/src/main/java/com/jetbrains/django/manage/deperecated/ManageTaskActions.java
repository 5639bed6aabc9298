/*
 * Collects the commands offered for a module: custom tasks sorted by name, followed by library
 * tasks whose names no custom task uses. The custom-task map is built on the first call, from that
 * call's module, and is reused by later calls.
 */
package com.jetbrains.django.manage.deperecated;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.intellij.openapi.module.Module;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class ManageTaskActions {
   private static final ManageTaskActions INSTANCE = new ManageTaskActions();
   private Map<String, BaseCommand> myActions;

   public static ManageTaskActions getInstance() {
      return INSTANCE;
   }

   @NotNull
   public List<BaseCommand> getCommands( @NotNull Module djangoModule ) {
      if (myActions == null) {
         myActions = Maps.newTreeMap();
         for (BaseCommand task : ManageTasksModel.getCustomTasks( djangoModule )) {
            myActions.put( task.getName(), task );
         }
      }

      // Builds a fresh list on each call, so callers can change it without touching the cached
      // map.
      List<BaseCommand> actions = Lists.newLinkedList( myActions.values() );
      for (BaseCommand command : ManageTaskLibrary.collectManageTasks( djangoModule )) {
         if (!myActions.containsKey( command.getName() )) {
            actions.add( command );
         }
      }

      return actions;
   }
}
