/*
 * Runs a manage.py command that needs one name, asked for in a dialog that accepts only non-empty
 * Java identifiers. It calls manage.py directly, so no project root is appended to the arguments.
 */
package com.jetbrains.django.manage.deperecated;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.NonEmptyInputValidator;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.django.ui.DjangoBundle;

import icons.PythonUltimateIcons;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class CreateTask extends BaseCommand {
  CreateTask(final String command) {
    super(command);
  }

  @Nullable
  protected List<String> getAdditionalParameters(final Module module) {
    final String name = Messages.showInputDialog(DjangoBundle.message("enter-name"), DjangoBundle.message("django"),
                                                 PythonUltimateIcons.Django.Django, "", new IdentifierValidator());
    // BaseCommand.execute treats this null as the user cancelling and stops the run.
    if (name == null) return null;    //cancel
    return Collections.singletonList(name);
  }

  private static class IdentifierValidator extends NonEmptyInputValidator {
    public boolean checkInput(String inputString) {
      return super.checkInput(inputString) && StringUtil.isJavaIdentifier(inputString);
    }
  }

  protected String getRunnerScript() {
    return "manage.py";
  }
}
