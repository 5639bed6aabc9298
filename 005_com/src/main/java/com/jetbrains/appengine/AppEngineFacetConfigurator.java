/*
 * When a directory is opened as a project, sets up App Engine support on its first module if that
 * module has no facet yet and the directory contains app.yaml. The facet configuration is derived
 * from the directory. When no SDK folder is found, a warning notification links to the "Google App
 * Engine" settings page. The facet is then created and the module library attached in a write
 * action. A server run configuration is added, and a templates folder becomes the template root
 * when present and none is set.
 */
package com.jetbrains.appengine;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectConfigurator;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.facet.AppEngineFacetType;
import com.jetbrains.appengine.run.AppEngineServerRunConfigurationType;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.templateLanguages.TemplatesService;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

public class AppEngineFacetConfigurator implements DirectoryProjectConfigurator {
  @Override
  public void configureProject(Project project, @NotNull VirtualFile baseDir, Ref<Module> moduleRef) {
    Module[] modules = ModuleManager.getInstance(project).getModules();
    // A project with no modules is left alone, and only the first module is ever considered.
    if (modules.length > 0) {
      final Module module = modules [0];
      // A module that already has the facet is skipped, so reopening the project adds nothing
      // twice.
      if (AppEngineFacet.getInstance(module) == null) {
        setUpModule(module, baseDir);
      }
    }
  }

  private static void setUpModule(final Module module, VirtualFile baseDir) {
    // Synchronous, recursive refresh so that findChild sees files that exist on disk but are not
    // yet known to the virtual file system.
    baseDir.refresh(false, true);
    if (baseDir.findChild("app.yaml") == null) {
      return;
    }
    final AppEngineFacetConfiguration config = AppEngineFacetConfiguration.fromProjectDirectory(baseDir);
    // Only a warning: the facet is still created below, with the blank SDK folder.
    if (StringUtil.isEmptyOrSpaces(config.getSdkFolder())) {
      Notifications.Bus.notify(new Notification("Project Configuration", "App Engine SDK path not configured",
                                       "<a href=\"#configure\">Configure the App Engine SDK path</a>", NotificationType.WARNING,
                                       new MyNotificationListener(module.getProject())), module.getProject());
    }
    AppEngineFacetType.createAppEngineFacet(module, config);
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        AppEngineUtil.initAppEngineModuleLibrary(module, config);
      }
    });
    PyRunConfigurationFactory.getInstance()
      .createRunConfiguration(module, AppEngineServerRunConfigurationType.getInstance().getConfigurationFactory());

    VirtualFile templatesFolder = baseDir.findChild("templates");
    if (templatesFolder != null) {
      TemplatesService templatesService = TemplatesService.getInstance(module);
      // Template folders the user already set are kept; the folder and the Django language are
      // applied only when the list is empty.
      if (templatesService.getTemplateFolders().size() == 0) {
        templatesService.setTemplateFolders(templatesFolder);
        templatesService.setTemplateLanguage("Django");
      }
    }
  }

  private static class MyNotificationListener implements NotificationListener {
    public Project myProject;

    public MyNotificationListener(Project project) {
      myProject = project;
    }

    @Override
    public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
      // Only a click on the link acts; hover events are ignored, and expiring the notification
      // prevents a second use.
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        notification.expire();
        ShowSettingsUtil.getInstance().showSettingsDialog(myProject, "Google App Engine");
      }
    }
  }
}
