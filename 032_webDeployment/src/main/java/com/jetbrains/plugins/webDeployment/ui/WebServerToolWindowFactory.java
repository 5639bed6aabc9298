/*
 * Builds the server browser tool window and decides whether it is shown. value decides
 * availability from a per-project stored flag that defaults to whether any remote server exists.
 * Opening the window sets that flag to true. One HiddenPathsManager is created per factory and
 * passed to each panel, and the add and remove methods delegate to it.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowEP;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

public class WebServerToolWindowFactory implements ToolWindowFactory, Condition<Project>, DumbAware {
  public static final String SERVER_BROWSER_TOOLWINDOW = WDBundle.message("web.server.browser");
  private static final String STATE_KEY = "WebServerToolWindowFactoryState";
  private HiddenPathsManager myHiddenPathsManager;

  public WebServerToolWindowFactory() {
    myHiddenPathsManager = new HiddenPathsManager();
  }

  /**
   * Looks up the factory instance the IDE registered, so callers reach the same hidden-path
   * manager the panels use; returns null if none is registered.
   */
  public static WebServerToolWindowFactory getInstance() {
    for (ToolWindowEP ep : ToolWindowEP.EP_NAME.getExtensions()) {
      if (ep.factoryClass.equals(WebServerToolWindowFactory.class.getName())) {
        return (WebServerToolWindowFactory)ep.getToolWindowFactory();
      }
    }
    return null;
  }

  public void createToolWindowContent(final Project project, final ToolWindow toolWindow) {
    toolWindow.setAvailable(true, null);
    // Stores true so later value calls keep the window available for this project.
    setAvailable(project, true);
    final WebServerToolWindowPanel component = new WebServerToolWindowPanel(project, myHiddenPathsManager);
    final Content content = ContentFactory.SERVICE.getInstance().createContent(component, "", false);
    content.setDisposer(component);
    toolWindow.getContentManager().addContent(content);
    toolWindow.setIcon(UiConstants.SERVER_ICON);
  }

  public boolean value(Project project) {
    return Boolean.valueOf(getAvailabilityStateProvider(project).readValue());
  }

  private static PropertyProvider getAvailabilityStateProvider(Project project) {
    // The default is recomputed on each call: "true" when at least one remote server exists, used
    // only while nothing is stored.
    final boolean defaultValue = WebServersConfigManager.getInstance().getServers(true).size() > 0;
    return new PropertyProvider(project, STATE_KEY, String.valueOf(defaultValue));
  }

  public static void setAvailable(Project project, final boolean available) {
    getAvailabilityStateProvider(project).saveValue(String.valueOf(available));
  }

  public ToolWindow getWebServerToolWindow(Project project) {
    final ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
    ToolWindow toolWindow;
    // Registers the window on the right and fills its content only when it is not yet registered;
    // later calls reuse it and just make it available.
    if ((toolWindow = toolWindowManager.getToolWindow(SERVER_BROWSER_TOOLWINDOW)) == null) {
      toolWindow = toolWindowManager.registerToolWindow(SERVER_BROWSER_TOOLWINDOW, true, ToolWindowAnchor.RIGHT, project, true);
      createToolWindowContent(project, toolWindow);
    }
    toolWindow.setAvailable(true, null);
    return toolWindow;
  }

  public void addHiddenPath(final WebServerConfig server, final String path) {
    myHiddenPathsManager.addHiddenPath(server, path);
  }

  public void removeHiddenPath(final WebServerConfig server, final String path) {
    myHiddenPathsManager.removeHiddenPath(server, path);

  }
}
