/*
 * Creates Django server run configurations: the template is a DjangoServerRunConfiguration with an
 * empty name, listed as "Django server" with the Django icon.
 */
package com.jetbrains.django.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.util.DjangoUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DjangoServerRunConfigurationFactory extends ConfigurationFactory {
  public DjangoServerRunConfigurationFactory(@NotNull final ConfigurationType type) {
    super(type);
  }

  public RunConfiguration createTemplateConfiguration(Project project) {
    // The template starts with the configuration's field defaults, such as port 8000.
    return new DjangoServerRunConfiguration(project, this, "");
  }

  @Override
  public String getName() {
    return "Django server";
  }

  @Override
  public Icon getIcon() {
    return DjangoUtil.DJANGO_ICON;
  }
}
