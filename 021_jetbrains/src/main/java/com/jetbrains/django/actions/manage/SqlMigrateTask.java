/*
 * Adds the "sqlmigrate" manage.py command, which prints the SQL of a named migration. It combines
 * the inherited extra parameters with ones asked for from the user.
 */
package com.jetbrains.django.actions.manage;

import com.intellij.openapi.module.Module;
import com.jetbrains.django.manage.AppCommand;

import java.util.List;

public class  SqlMigrateTask extends AppCommand {
  public SqlMigrateTask() {
    super("sqlmigrate", "Prints the SQL statements for the named migration.", true);
  }

  @Override
  protected final List<String> getAdditionalParameters(Module djangoModule) {
      return joinParams(super.getAdditionalParameters(djangoModule), askForParameters(djangoModule));
  }
}
