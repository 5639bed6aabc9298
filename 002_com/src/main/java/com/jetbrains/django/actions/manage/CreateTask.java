/*
 * Runs a manage.py command that takes one name, such as an app name. An input dialog asks for the
 * name and only accepts a non-empty Java identifier. The single name becomes the only extra
 * parameter, and cancelling returns null.
 */
package com.jetbrains.django.actions.manage;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.NonEmptyInputValidator;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.django.manage.BaseCommand;
import com.jetbrains.django.ui.DjangoBundle;

import icons.PythonUltimateIcons;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CreateTask extends BaseCommand {

  public CreateTask(String command) {
    super(command);
  }

  @Nullable
  protected List<String> getAdditionalParameters(final Module module) {
    String name = Messages.showInputDialog(DjangoBundle.message("enter-name"), DjangoBundle.message("django"), PythonUltimateIcons.Django.Django, "", new IdentifierValidator());
    // A null name means the dialog was cancelled.
    if (name == null) {
      return null;
    }
    return Collections.singletonList(name);
  }

  private static class IdentifierValidator extends NonEmptyInputValidator {
    @Override
    public boolean checkInput(String inputString) {
      // Both checks must pass: polls is accepted, while my-app and an empty string are not.
      return super.checkInput(inputString) && StringUtil.isJavaIdentifier(inputString);
    }
  }
  protected String getRunnerScript() {
    return "manage.py";
  }
}
