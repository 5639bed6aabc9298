/*
 * A manage.py command whose single parameter is an installed Django app chosen in a dialog. When
 * an app is not required, an all-apps entry sits at index 0 and choosing it yields an empty
 * parameter list.
 */
package com.jetbrains.django.manage;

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

  private boolean myAppRequired = true;

  public AppCommand(String command, String help) {
    this(command, help, true);
  }

  public AppCommand(String command, boolean appRequired) {
    this(command, "", appRequired);
  }

  public AppCommand(String command, String help, boolean appRequired) {
    super(command, help);
    myAppRequired = appRequired;
  }

  public AppCommand(String command) {
    this(command, true);
  }

  @Override
  protected List<String> getAdditionalParameters(Module module) {
    List<String> names = Lists.newArrayList();
    // The all-apps entry is added only when an app is optional; the pos == 0 check below relies on
    // it being first.
    if (!myAppRequired) {
      names.add(DjangoBundle.message("all-apps"));
    }

    List<String> appNames = DjangoSettingsPy.getInstalledApps(module);
    // The exception message reaches the user through the error dialog in BaseCommand.execute. This
    // check also guarantees namesArr is never empty when namesArr[0] is read.
    if (myAppRequired && appNames.isEmpty()) {
      throw new RuntimeException(DjangoBundle.message("no-apps"));
    }
    for (String appName : appNames) {
      // Only the last dotted part is shown, so django.contrib.admin appears as admin; when
      // getLastSuffix yields an empty string the full name is kept.
      String suffix = PythonStringUtil.getLastSuffix(appName, ".");
      if (suffix.length() > 0) {
        names.add(suffix);
      }
      else {
        names.add(appName);
      }
    }
    String[] namesArr = new String[names.size()];
    names.toArray(namesArr);
    int pos = Messages.showChooseDialog(DjangoBundle.message("select-app"), DjangoBundle.message("django"),
                                        namesArr, namesArr[0], PythonUltimateIcons.Django.Django);
    // Any index outside the array, such as a cancelled dialog, returns null, which execute treats
    // as abort.
    if (pos >= 0 && pos < namesArr.length) {
      if (pos == 0 && !myAppRequired) {
        return Collections.emptyList();
      }
      else {
        return Collections.singletonList(namesArr[pos]);
      }
    }
    return null;
  }
}
