/*
 * Asks the user to pick one Django app from the module's installed apps and turns the choice into
 * extra manage-command arguments. When installedOnly is false, a localized all-apps entry heads
 * the list, and choosing it adds no argument.
 */
package com.jetbrains.django.manage.deperecated;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.python.PythonStringUtil;

import icons.PythonUltimateIcons;

import java.util.Collections;
import java.util.List;

public class AppCommand extends BaseCommand {
  /**
   * Defaults to true, and the constructors without this flag keep it so.
   */
  private boolean installedOnly = true;


  AppCommand(String name, String helpText,
             boolean installedOnly) {
    super(name, helpText);
    this.installedOnly = installedOnly;
  }

  public AppCommand(String name, String helpText) {
    this(name, helpText, true);
  }

  AppCommand(String name, boolean installedOnly) {
    this(name, "", installedOnly);
  }

  AppCommand(String name) {
    this(name, true);
  }

  @Override
  protected List<String> getAdditionalParameters(Module module) {
    List<String> allApps = Lists.newArrayList();
    if (!installedOnly) {
      allApps.add(DjangoBundle.message("all-apps"));
    }
    List<String> installedApps = DjangoSettingsPy.getInstalledApps(module);
    // In installed-only mode an empty list is rejected here. Otherwise the all-apps entry is
    // present, so appList[0] below always exists.
    if (installedOnly && installedApps.isEmpty()) {
      throw new RuntimeException(DjangoBundle.message("no-apps"));
    }
    for (String app : installedApps) {
      String name = PythonStringUtil.getLastSuffix(app, ".");
      // Falls back to the full entry when its suffix is empty.
      if (name.length() > 0) {
        allApps.add(name);
      }
      else {
        allApps.add(app);
      }
    }
    String[] appList = new String[allApps.size()];
    allApps.toArray(appList);
    final int result = Messages.showChooseDialog(DjangoBundle.message("select-app"),
                                                 DjangoBundle.message("django"),
                                                 appList,
                                                 appList[0],
                                                 PythonUltimateIcons.Django.Django);
    // Any index outside the list counts as no choice and yields null instead of an argument list.
    if (result < 0 || result >= appList.length) {
      return null;
    }
    // Index 0 is the all-apps entry only in this mode, so the command gets no app argument.
    if (result == 0 && !installedOnly) {
      return Collections.emptyList();
    }
    return Collections.singletonList(appList[result]);
  }
}
