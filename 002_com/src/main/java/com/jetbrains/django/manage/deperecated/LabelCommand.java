/*
 * A manage.py command whose arguments always come from the free-text prompt, even when execute is
 * not told to ask.
 */
package com.jetbrains.django.manage.deperecated;

import com.intellij.openapi.module.Module;

import java.util.List;

class LabelCommand extends BaseCommand {
  public LabelCommand(final String command, final String help) {
    super(command, help);
  }

  public LabelCommand(final String command) {
    this(command, "");
  }

  public List<String> getAdditionalParameters(final Module module) {
    return askForParameters(module);
  }
}
