/*
 * A "Select In" target that shows a project file's deployed counterpart in the server browser tool
 * window. canSelect records the default server's name, which toString uses as the menu label, and
 * succeeds only when the file maps to a deploy path. selectIn looks up that path again and asks
 * the panel in the tool window's first content to select it, activating the window first when
 * focus is requested.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.ide.SelectInContext;
import com.intellij.ide.SelectInTarget;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowFactory;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowPanel;

import org.jetbrains.annotations.Nullable;

public class RemoteHostSelectInTarget implements SelectInTarget, DumbAware {
  @Nullable
  private String myActiveServerName = null;

  public boolean canSelect(final SelectInContext context) {
    // Side effect: the name is refreshed on every canSelect call, so the label follows the current
    // default server.
    myActiveServerName = PublishConfig.getInstance(context.getProject()).getDefaultServerIdAndName().second;
    return findDeployPath(context) != null;
  }

  @Nullable
  public String getActiveServerName() {
    return myActiveServerName;
  }

  @Override
  public String toString() {
    return (myActiveServerName == null ? WDBundle.message("web.server.browser") : WDBundle.message("remote.host.0", myActiveServerName));
  }

  @Nullable
  private static WebServerConfig.RemotePath findDeployPath(final SelectInContext context) {
    return PublishActionUtil.findDeployPathFor(context.getVirtualFile(), context.getProject());
  }

  public void selectIn(final SelectInContext context, final boolean requestFocus) {
    final WebServerConfig.RemotePath deployPath = findDeployPath(context);
    // Relies on canSelect having returned true for the same context.
    assert deployPath != null;
    final ToolWindow toolWindow = WebServerToolWindowFactory.getInstance().getWebServerToolWindow(context.getProject());

    final Runnable runnable = new Runnable() {
        public void run() {
          // The panel is taken from the first content only; a missing window, content or panel
          // makes the selection do nothing.
          final Content content = toolWindow == null ? null : toolWindow.getContentManager().getContent(0);
          final WebServerToolWindowPanel view = (content == null ? null : (WebServerToolWindowPanel) content.getComponent());
          if (view == null) return;
          view.selectInDefaultServer(deployPath);
        }
      };

    // activate runs the selection after the window is shown; without focus it runs at once.
    if (requestFocus && toolWindow != null) {
      toolWindow.activate(runnable);
    } else {
      runnable.run();
    }
  }

  public String getToolWindowId() {
    return WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW;
  }

  public String getMinorViewId() {
    return null;
  }

  /**
   * Ordering weight among Select In targets.
   */
  public float getWeight() {
    return 1.1f;
  }
}
