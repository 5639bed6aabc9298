/*
 * Settings page that edits clones of all servers and, for the selected server, its path mappings.
 * reset loads the clones and every server's mappings into the shared data holder. The list
 * selection moves the mappings form from one server to the next, applying it for the old server
 * first. apply stores the servers, pushes the form's pending edits into the shared data, then
 * writes the mappings and default server to the project's PublishConfig. createComponent must run
 * before reset, which fills the list it creates.
 */
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.config.mappings.MappingsConfigurableForm;
import com.jetbrains.plugins.webDeployment.ui.config.mappings.MappingsConfigurableTabProvider;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "Deployment" settings page: the list of servers, and the Mappings tab of the one selected (the project's path
 * mappings and default server, shared with the tab). A server that is new joins the list when the page is applied.
 */
public class DeploymentConfigurable implements Configurable {
  private final Project myProject;
  /**
   * The server to preselect; when myIsNew it is also appended to the list on reset.
   */
  @Nullable private final WebServerConfig myServer;
  private final boolean myIsNew;
  private final int myTab;
  /**
   * Working copies, in the same order as the list's names, so a list index reads straight from
   * here.
   */
  private final List<WebServerConfig> myServers = new ArrayList<WebServerConfig>();
  private JList myList;
  private final SharedDataHolder mySharedData = new SharedDataHolder();
  /**
   * Handed to the mappings form as its parent disposable and disposed with the page's UI.
   */
  private final Disposable myDisposable = Disposer.newDisposable();
  private MappingsConfigurableForm myMappingsForm;
  /**
   * The server whose mappings the form shows now; null until a list entry is selected.
   */
  @Nullable private WebServerConfig mySelected;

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
    // Listeners the tabs register through the state provider; each is told when another server is
    // selected.
    final List<ChangeListener> serverListeners = new ArrayList<ChangeListener>();
    myMappingsForm = new MappingsConfigurableForm(myProject, new DeploymentConfigurableTabProvider.ServerStateProvider() {
      public WebServerConfig compute() {
        return mySelected;
      }

      public String getServerId() {
        return mySelected != null ? mySelected.getId() : null;
      }

      public String getServerName() {
        return mySelected != null ? mySelected.getName() : null;
      }

      public void addListener(final ChangeListener listener, Disposable parentDisposable) {
        serverListeners.add(listener);
        Disposer.register(parentDisposable, new Disposable() {
          public void dispose() {
            serverListeners.remove(listener);
          }
        });
      }

      public void updatePassword(WebServerConfig server) {
        if (mySelected != null) {
          // Copies the password into the working copy, so apply stores it with the servers.
          mySelected.getFileTransferConfig().setPassword(server.getFileTransferConfig().getPassword(), false);
        }
      }
    }, mySharedData, myDisposable);
    // another server's mappings are shown once the tab has kept those of the one shown before
    myList.addListSelectionListener(e -> {
      final int index = myList.getSelectedIndex();
      final WebServerConfig selected = index >= 0 ? myServers.get(index) : null;
      if (selected == mySelected) return;
      // The form stores the old server's edits before it is pointed at the new one; reversing
      // these steps would file them under the wrong server.
      if (mySelected != null) myMappingsForm.apply();
      mySelected = selected;
      if (mySelected != null) {
        myMappingsForm.reset();
        // Iterates a copy so a listener may unregister itself while being told.
        for (ChangeListener listener : new ArrayList<ChangeListener>(serverListeners)) {
          listener.stateChanged(new ChangeEvent(this));
        }
      }
    });
    final JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(WDBundle.message("deployment.configurable.tab.mappings"), myMappingsForm.getContentPane());
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(myList), BorderLayout.WEST);
    panel.add(tabs, BorderLayout.CENTER);
    return panel;
  }

  public void reset() {
    myServers.clear();
    for (WebServerConfig server : WebServersConfigManager.getInstance().getServers(false)) {
      myServers.add(server.clone());
    }
    if (myIsNew && myServer != null) {
      // The new server is added as given, not cloned, after the stored ones.
      myServers.add(myServer);
    }
    final PublishConfig config = PublishConfig.getInstance(myProject);
    final Map<String, List<DeploymentPathMapping>> mappings = new HashMap<String, List<DeploymentPathMapping>>();
    for (WebServerConfig server : myServers) {
      mappings.put(server.getId(), config.getPathMappings(server.getId()));
    }
    mySharedData.putUserData(MappingsConfigurableTabProvider.MAPPINGS, mappings);
    mySharedData.putUserData(MappingsConfigurableTabProvider.DEFAULT_SERVER, config.getDefaultServerIdAndName());
    // Cleared before the model changes, so the selection that follows resets the form without
    // first applying it to a server.
    mySelected = null;
    final DefaultListModel model = new DefaultListModel();
    for (WebServerConfig server : myServers) {
      model.addElement(server.getName());
    }
    myList.setModel(model);
    if (myServer != null) {
      // Selects by name, so with two servers of the same name the first one is chosen.
      myList.setSelectedValue(myServer.getName(), true);
    }
  }

  public boolean isModified() {
    // A new server always counts as a change; && binds tighter than ||, so the form is asked only
    // when a server is selected.
    return myIsNew || !myServers.equals(WebServersConfigManager.getInstance().getServers(false))
           || mySelected != null && myMappingsForm.isModified();
  }

  public void apply() {
    WebServersConfigManager.getInstance().setServers(myServers);
    // Runs before the shared data is read, so the open tab's edits reach PublishConfig.
    if (mySelected != null) myMappingsForm.apply();
    final PublishConfig config = PublishConfig.getInstance(myProject);
    config.setPathMappings(mySharedData.getUserData(MappingsConfigurableTabProvider.MAPPINGS));
    final Pair<String, String> defaultServer = mySharedData.getUserData(MappingsConfigurableTabProvider.DEFAULT_SERVER);
    config.setDefaultServerIdAndName(defaultServer.first, defaultServer.second);
  }

  public void disposeUIResources() {
    // Ends everything registered under myDisposable, the parent given to the mappings form.
    Disposer.dispose(myDisposable);
  }
}
