/*
 * Starts a remote JavaScript debug session for the URL that a Python run configuration serves,
 * deferring the work to the event queue. Each start first looks for a JavaScript debug
 * configuration whose file URL equals the given URL and reuses it. Otherwise it builds one that
 * maps the Django project root to that URL and, when configured, the media root to the media URL.
 * It then registers that configuration and runs it with the debug executor.
 */
package com.intellij.javascript.debugger.django;

import com.google.common.collect.Lists;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType;
import com.intellij.javascript.debugger.execution.RemoteJavaScriptDebugConfiguration;
import com.intellij.javascript.debugger.execution.RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.TemplateManager;
import com.jetbrains.django.run.PythonJavaScriptDebuggerStarter;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoServerJavaScriptDebuggerStarter extends PythonJavaScriptDebuggerStarter {
  @Override
  public void startJavaScriptDebugger(@NotNull @NonNls final String url, @NotNull final AbstractPythonRunConfiguration runConfiguration) {
    // Runs through the application's invokeLater, so the caller returns at once and the lookup,
    // creation and launch happen later on the event dispatch thread.
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        doStartJavaScriptDebugger(url, runConfiguration);
      }
    });
  }
  
  private static void doStartJavaScriptDebugger(String url, AbstractPythonRunConfiguration runConfiguration) {
    Project project = runConfiguration.getProject();

    // The project can be closed between scheduling and running, so stop quietly rather than touch
    // a disposed project.
    if (project.isDisposed()) return;

    RunnerAndConfigurationSettings runSettings = findExistingConfiguration(url, project);

    // Reuse wins: a configuration with the same file URL is launched as is, even if its mappings
    // differ from the ones that would be built now.
    if (runSettings == null) {
      runSettings = createRunConfiguration(url, runConfiguration, project);
    }

    ProgramRunnerUtil.executeConfiguration(project, runSettings, DefaultDebugExecutor.getDebugExecutorInstance());
  }

  private static RunnerAndConfigurationSettings createRunConfiguration(String url, AbstractPythonRunConfiguration runConfiguration, Project project) {
    // A run configuration named "runserver" yields "runserver JavaScript".
    String name = runConfiguration.getName() + " JavaScript";
    ConfigurationFactory factory = JavascriptDebugConfigurationType.getTypeInstance().getRemoteFactory();
    RunManagerEx runManager = RunManagerEx.getInstanceEx(project);
    RunnerAndConfigurationSettings runSettings = runManager.createConfiguration(name, factory);
    RemoteJavaScriptDebugConfiguration.JSRemoteDebuggerConfigurationSettings remoteConfiguration = 
      ((RemoteJavaScriptDebugConfiguration)runSettings.getConfiguration()).getSettings();

    remoteConfiguration.setFileUrl(url);

    List<RemoteUrlMappingBean> mappings = Lists.newArrayList();

    Module module = runConfiguration.getModule();

    VirtualFile publicRoot = DjangoFacet.getInstance(module).getConfiguration().getProjectRootFolderFile();

    if (publicRoot != null) {
      mappings.add(new RemoteUrlMappingBean(publicRoot.getPath(), url));
    }

    VirtualFile mediaRoot = TemplateManager.getInstance(module).getMediaRoot();
    String mediaUrl = TemplateManager.getInstance(module).getMediaUrl();

    // The media mapping needs both a media root folder and a non-empty media URL; otherwise only
    // the project-root mapping, or none, is set.
    if (mediaRoot != null && !StringUtil.isEmpty(mediaUrl)) {
      mappings.add(new RemoteUrlMappingBean(mediaRoot.getPath(), mediaUrl));
    }

    remoteConfiguration.setMappings(mappings);

    // Registering it lets findExistingConfiguration match it on later starts with the same URL, so
    // repeated launches reuse it.
    runManager.addConfiguration(runSettings, false);

    return runSettings;
  }

  @Nullable
  private static RunnerAndConfigurationSettings findExistingConfiguration(String url, Project project) {
    RunManagerEx runManager = RunManagerEx.getInstanceEx(project);

    // Only JavaScript debug configurations are scanned; the first remote one whose file URL is
    // string-equal to the given URL is returned, else null.
    for (RunnerAndConfigurationSettings runSettings : runManager.getConfigurationSettings(JavascriptDebugConfigurationType.getTypeInstance())) {
      RunConfiguration runConfiguration = runSettings.getConfiguration();

      if (runConfiguration instanceof RemoteJavaScriptDebugConfiguration &&
          url.equals(((RemoteJavaScriptDebugConfiguration)runConfiguration).getSettings().getFileUrl())) {
        return runSettings;
      }
    }

    return null;
  }
}
