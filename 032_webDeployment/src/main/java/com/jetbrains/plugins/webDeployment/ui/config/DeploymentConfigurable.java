package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.util.ArrayList;
import java.util.List;

/**
 * The "Deployment" settings page: the list of servers, one of them selected at a tab of its settings. A server that
 * is new joins the list when the page is applied.
 */
public class DeploymentConfigurable implements Configurable {
  private final Project myProject;
  @Nullable private final WebServerConfig myServer;
  private final boolean myIsNew;
  private final int myTab;
  private final List<WebServerConfig> myServers = new ArrayList<WebServerConfig>();
  private JList myList;

  public DeploymentConfigurable(Project project, @Nullable WebServerConfig server, boolean isNew, int tab) {
    myProject = project;
    myServer = server;
    myIsNew = isNew;
    myTab = tab;
  }

  /** Opens the page with a server (a new one when isNew) selected at a tab. */
  public static void show(@Nullable WebServerConfig server, boolean isNew, Project project, int tab) {
    ShowSettingsUtil.getInstance().editConfigurable(project, new DeploymentConfigurable(project, server, isNew, tab));
  }

  public String getDisplayName() {
    return WDBundle.message("deployment.configurable.display.name");
  }

  public JComponent createComponent() {
    myList = new JList();
    return new JScrollPane(myList);
  }

  public void reset() {
    myServers.clear();
    for (WebServerConfig server : WebServersConfigManager.getInstance().getServers(false)) {
      myServers.add(server.clone());
    }
    if (myIsNew && myServer != null) {
      myServers.add(myServer);
    }
    final DefaultListModel model = new DefaultListModel();
    for (WebServerConfig server : myServers) {
      model.addElement(server.getName());
    }
    myList.setModel(model);
    if (myServer != null) {
      myList.setSelectedValue(myServer.getName(), true);
    }
  }

  public boolean isModified() {
    return myIsNew || !myServers.equals(WebServersConfigManager.getInstance().getServers(false));
  }

  public void apply() {
    WebServersConfigManager.getInstance().setServers(myServers);
  }
}
