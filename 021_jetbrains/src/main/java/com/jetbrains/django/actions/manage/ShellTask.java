/*
 * The base command receives the manage.py command name.
 */
package com.jetbrains.django.actions.manage;

import com.jetbrains.django.manage.BaseCommand;

/**
 * The "shell" manage.py command.
 */
public class ShellTask extends BaseCommand {
  public ShellTask() {
    super("shell");
  }
}
