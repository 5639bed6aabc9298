/*
 * Wraps a manage.py command that takes a Django app name. getAdditionalParameters asks the user to
 * pick one of the module's installed apps, and BaseCommand.execute appends that choice after the
 * command name.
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCommand extends BaseCommand {
  /**
   * When false, the chooser gets an extra first entry for all apps, and a module with no installed
   * apps is allowed.
   */
  private boolean myAppRequired = true;

  public AppCommand(final String command, final String help) {
    this(command, help, true);
  }

  AppCommand(String command, boolean appRequired) {
    this(command, "", appRequired);
  }

  AppCommand(String command, String help, boolean appRequired) {
    super(command, help);
    myAppRequired = appRequired;
  }

  AppCommand(String command) {
    this(command, true);
  }

  protected List<String> getAdditionalParameters(final Module module) {
    List<String> names = Lists.newArrayList();
    if (!myAppRequired) {
      names.add(DjangoBundle.message("all-apps"));
    }
    List<String> appNames = DjangoSettingsPy.getInstalledApps(module);

    // BaseCommand.execute catches this and shows its message in an error dialog. Throwing here
    // also guarantees that namesArr[0] exists as the default choice.
    if (myAppRequired && appNames.isEmpty()) throw new RuntimeException(DjangoBundle.message("no-apps"));
    for (String appName : appNames) {
      // Shows only the last dot-separated suffix of each app name, or the full name when that
      // suffix is empty.
      final String suffix = PythonStringUtil.getLastSuffix(appName, ".");
      if (suffix.length() > 0) {
        names.add(suffix);
      }
      else {
        names.add(appName);
      }
    }

    String[] namesArr = new String[names.size()];
    names.toArray(namesArr);
    final int pos = Messages.showChooseDialog(DjangoBundle.message("select-app"), DjangoBundle.message("django"), namesArr, namesArr[0],
                                              PythonUltimateIcons.Django.Django);
    // An index outside the list, as when the dialog is dismissed, yields null, which callers treat
    // as cancel. With the all-apps entry at index 0, picking it yields an empty list, so the
    // command runs with no app argument.
    if (pos < 0 || pos >= namesArr.length) return null;
    if (pos == 0 && !myAppRequired) return Collections.emptyList();
    return Collections.singletonList(namesArr[pos]);
  }

  @Override
  public void execute(@NotNull final Module module, @Nullable final List<String> parameters, final boolean forceAskForParameters) {
    super.execute(module, parameters, forceAskForParameters);
  }
}
