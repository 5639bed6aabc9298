/*
 * Checks, when a project opens, whether the default deployment server still exists, whether it
 * passes its quick validation, and whether each project content root is covered by a mapping for
 * that server. Each problem found adds a line to one warning text. If any problem was found, the
 * text is shown as a warning balloon whose link opens the deployment settings on a chosen page.
 * The other lifecycle methods do nothing.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;

public class DeploymentNotificationsComponent implements ProjectComponent {
  private final Project myProject;

  public DeploymentNotificationsComponent(Project project) {
    myProject = project;
  }

  public void projectOpened() {
    final PublishConfig publishConfig = PublishConfig.getInstance(myProject);
    final Pair<String, String> idAndName = publishConfig.getDefaultServerIdAndName();
    final StringBuilder message = new StringBuilder();
    // Settings page opened by the balloon link: it stays 0 when a server problem was reported and
    // becomes 1 only when unmapped roots are the first and only problem.
    int page = 0;
    // Without a default server id nothing is checked, the message stays empty and the method
    // returns before any balloon is built.
    if (idAndName.first != null) {
      final WebServerConfig defaultServer = WebServersConfigManager.getInstance().findServer(idAndName.first);
      if (defaultServer == null)
        message.append(WDBundle.message("default.server.not.exists", idAndName.second));
      else {
        final String validateFast = defaultServer.validateFast();
        if (validateFast != null)
          message.append(WDBundle.message("default.server.invalid", idAndName.second, validateFast));
        final Collection<String> unmappedRoots = new ArrayList<String>();
        for (VirtualFile contentRoot : ProjectRootManager.getInstance(myProject).getContentRoots()) {
          final String path = contentRoot.getPresentableUrl();
          // A root counts as mapped if a mapping covers it or any mapping lies below it; only
          // roots with neither are collected.
          if (publishConfig.getNearestMappingForLocal(path, false, defaultServer.needsTransfer(), true, defaultServer) == null &&
              publishConfig.getChildMappingsForLocal(path, defaultServer.needsTransfer(), true, defaultServer).isEmpty())
          {
            unmappedRoots.add(path);
          }
        }
        if (!unmappedRoots.isEmpty()) {
          if (message.length() > 0)
            message.append("\n");
          else
            page = 1;
          // Several unmapped roots get one generic line, while a single root is named by its
          // presentable path.
          if (unmappedRoots.size() > 1)
            message.append(WDBundle.message("content.roots.are.not.mapped"));
          else
            message.append(WDBundle.message("content.root.is.not.mapped", unmappedRoots.iterator().next()));
        }
      }
    }
    if (message.length() == 0)
      return;
    // Example: a missing default server gives the not-exists text, a newline, then the review
    // hint.
    message.append("\n").append(WDBundle.message("review.deployment.config"));

    FileTransferToolWindow.ensureInitialized(myProject, null, false, false);
    final ToolWindowManager mgr = ToolWindowManager.getInstance(myProject);
    // Copied into a final local so the anonymous listener can capture it.
    final int finalPage = page;
    final HyperlinkListener listener = new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only a click on the link opens the settings; hover enter and exit events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
          DeploymentConfigurable.show(null, false, myProject, finalPage);
      }
    };
    // The balloon is posted later through the tool window manager, so it appears after this method
    // returns; the message is no longer changed once this point is reached.
    mgr.invokeLater(
      new Runnable() {
        @Override
        public void run() {
          mgr.notifyByBalloon("File Transfer", MessageType.WARNING, message.toString(), UIUtil.getBalloonWarningIcon(), listener);
        }
      }
    );
  }

  public void projectClosed() {
  }

  @NotNull
  public String getComponentName() {
    return DeploymentNotificationsComponent.class.getName();
  }

  public void initComponent() {
  }

  public void disposeComponent() {
  }
}
