/*
 * Holds the state that the project-creation wizard steps share: the chosen scenario, server,
 * remote path, local path, project name, web path and a PublishConfig. The setters clear values
 * that depend on earlier choices, so changing the server also drops the remote path and web path.
 * Changing the remote path also drops the project name and web path.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.ArrayUtil;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import java.util.ArrayList;
import java.util.List;

public class CreateProjectModel extends UserDataHolderBase {
  public Scenario scenario;

  private WebServerConfig server;
  private WebServerConfig.RemotePath serverPath;

  public String localPath;

  public String projectName;
  public String webPath;

  private PublishConfig config;

  /**
   * NoServer lists no access types, so getServers(NoServer) matches no server and returns an empty
   * list.
   */
  public enum Scenario {LocalServer(AccessType.LOCAL), MountedServer(AccessType.MOUNT), FtpSftpServer(AccessType.FTP, AccessType.SFTP), NoServer;

    public final AccessType[] accessTypes;

    private Scenario(AccessType... accessTypes) {
      this.accessTypes = accessTypes;
    }
  }

  public CreateProjectModel() {
    resetConfig();
  }

  public WebServerConfig getServer() {
    return server;
  }

  public void setServer(WebServerConfig server) {
    // This compares references, so setting the same instance again keeps the path and web path.
    // setServerPath(null) clears the project name only when a path was set.
    if (this.server != server) {
      setServerPath(null);
      webPath = null;
    }
    this.server = server;
  }

  public WebServerConfig.RemotePath getServerPath() {
    return serverPath;
  }

  public void setServerPath(WebServerConfig.RemotePath serverPath) {
    // An equal path, including null replaced by null, changes nothing, so the project name and web
    // path survive.
    if (!Comparing.equal(this.serverPath, serverPath)) {
      this.serverPath = serverPath;
      projectName = null;
      webPath = null;
    }
  }

  public List<WebServerConfig> getServersForCurrentScenario() {
    return getServers(scenario);
  }

  public static List<WebServerConfig> getServers(Scenario scenario) {
    List<WebServerConfig> result = new ArrayList<WebServerConfig>();
    for (WebServerConfig server : WebServersConfigManager.getInstance().getServers(false)) {
      if (ArrayUtil.contains(server.getFileTransferConfig().getAccessType(), scenario.accessTypes)) {
        result.add(server);
      }
    }
    return result;
  }

  public void resetConfig() {
    // The constructor calls this, so getConfig returns a fresh config until resetConfig is called
    // again.
    config = new PublishConfig(null, UltimateVerifier.getInstance());
  }

  public PublishConfig getConfig() {
    return config;
  }
}
