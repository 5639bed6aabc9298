/*
 * A manage.py command whose extra parameters are always typed into the input dialog, even when not
 * forced.
 */
package com.jetbrains.django.manage;

import com.intellij.openapi.module.Module;

import java.util.List;

public class LabelCommand extends BaseCommand {

  public LabelCommand(String command, String help) {
    super(command, help);
  }

  public LabelCommand(String command) {
    this(command, "");
  }

  @Override
  protected List<String> getAdditionalParameters(Module module) {
    return askForParameters(module);
  }
}
