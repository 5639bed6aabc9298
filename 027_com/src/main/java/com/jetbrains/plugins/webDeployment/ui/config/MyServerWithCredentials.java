/*
 * Wraps a deployment server config and its credentials for the Settings dialog, adding group
 * membership, password-safe load and erase, and SSH config mapping. Nearly every getter and setter
 * passes straight through to the wrapped server or its file-transfer config, so the dialog edits
 * that config object directly. The SSH methods keep the held SSH data and the server's SSH config
 * in step. On the way, they copy older settings out of the advanced options into the SSH config.
 */
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.credentialStore.Credentials;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.remote.AuthType;
import com.intellij.remote.PresentableId;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.ssh.ui.unified.SshUiData;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.ConfigMigrationUtil;
import com.jetbrains.plugins.webDeployment.config.ServerDeployableWithTempCredentials;
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extension of {@link ServerDeployableWithTempCredentials} that contains additional methods, that are specific to Settings dialog.
 *
 */
class MyServerWithCredentials extends ServerDeployableWithTempCredentials implements SettingsDeployable {
  /**
   * Set only through setInGroup; it is kept only on this wrapper and is never written into the
   * wrapped server config.
   */
  private boolean myInGroup = false;

  MyServerWithCredentials(@NotNull WebServerConfig server, @Nullable SshUiData sshData) {
    super(server, sshData);
  }

  @Override
  public boolean isInGroup() {
    return myInGroup;
  }

  @Override
  public void setInGroup(boolean isInGroup) {
    myInGroup = isInGroup;
  }

  @Override
  public @NotNull MyServerWithCredentials clone() {
    // Relies on the superclass clone for the copy; the cast holds because Object.clone keeps the
    // runtime class.
    return (MyServerWithCredentials)super.clone();
  }

  /**
   * Erases credentials from passwordSafe for this server.
   */
  @Override
  public void eraseCredentialsFromPasswordSafe() {
    // Calls the shared credential helper for this server with null credentials and a false flag,
    // and leaves the in-memory credential fields unchanged.
    WebDeploymentCredentialHelper.saveCredentials(myServer, false, null);
  }

  /**
   * Fetches credentials from passwordSafe.
   *
   */
  @Override
  public void updateCredentialsFromPasswordSafe() {
    // The helper returns the stored credentials and whether the password is kept in memory only,
    // as one pair.
    Pair<Credentials, Boolean> pair = WebDeploymentCredentialHelper.getCredentialsAndMemoryOnlyStatus(myServer, false);
    // Both fields are overwritten together, so after this call the credentials and the memory-only
    // flag always come from the same lookup.
    myCredentials = pair.getFirst();
    this.isPassMemoryOnly = pair.getSecond();
  }

  @Override
  public String getMountedFolder() {
    return myServer.getFileTransferConfig().getMountedFolder();
  }

  @Override
  public @NlsSafe String getRootFolder() {
    return myServer.getFileTransferConfig().getRootFolder();
  }

  @Override
  public AdvancedOptionsConfig getAdvancedOptions() {
    return myServer.getFileTransferConfig().getAdvancedOptions();
  }

  @Override
  public boolean isFtpsExplicit() {
    return myServer.getFileTransferConfig().isFtpsExplicit();
  }

  @Override
  public void setAccessType(@NotNull AccessType type) {
    myServer.getFileTransferConfig().setAccessType(type);
  }

  @Override
  public void setUrl(String url) {
    myServer.setUrl(url);
  }

  @Override
  public void setIsProjectLevel(boolean isProjectLevel) {
    myServer.setIsProjectLevel(isProjectLevel);
  }

  @Override
  public void setHost(String host) {
    myServer.getFileTransferConfig().setHost(host);
  }

  @Override
  public void setLiteralPort(String port) {
    myServer.getFileTransferConfig().setLiteralPort(port);
  }

  @Override
  public void setAnonymous(boolean anonymous) {
    myServer.getFileTransferConfig().setAnonymous(anonymous);
  }

  @Override
  public void setAuthType(@NotNull AuthType authType) {
    myServer.getFileTransferConfig().setAuthType(authType);
  }

  @Override
  public void setPort(int port) {
    myServer.getFileTransferConfig().setPort(port);
  }

  @Override
  public void setRootFolder(String rootFolder) {
    myServer.getFileTransferConfig().setRootFolder(rootFolder);
  }

  @Override
  public void setAdvancedOptions(AdvancedOptionsConfig options) {
    myServer.getFileTransferConfig().setAdvancedOptions(options);
  }

  @Override
  public void setMountedFolder(String mountedFolder) {
    myServer.getFileTransferConfig().setMountedFolder(mountedFolder);
  }

  @Override
  public void setFtpsExplicit(boolean explicit) {
    myServer.getFileTransferConfig().setFtpsExplicit(explicit);
  }

  @Override
  public @Nullable PresentableId getSshPresentableId() {
    return myServer.getFileTransferConfig().getSshPresentableId();
  }

  @Override
  public void setSshUiData(@Nullable PresentableId presentableId, @Nullable SshUiData sshData) {
    // The held SSH data is replaced first and unconditionally, so a null argument also clears it
    // here.
    mySshData = sshData;
    /// ssh config of server is set even if sshData is null


    if (sshData != null) {
      /// transfer deprecated settings from advancedOptions to SshConfig if needed
      ConfigMigrationUtil.transfer(sshData.getConfig(), myServer.getFileTransferConfig().getAdvancedOptions());
      // Migration runs before the config is stored, so the stored SSH config already carries any
      // settings moved out of the advanced options.
      myServer.getFileTransferConfig().setSshConfig(presentableId, sshData.getConfig());
    }
    else {
      // With no SSH data, the presentable id is still recorded while the SSH config itself is set
      // to null.
      myServer.getFileTransferConfig().setSshConfig(presentableId, null);
    }
  }

  @Override
  public void updateSshConfig(@NotNull SshConfigManager manager) {
    // Loads the server from the manager first, so the presentable id read next reflects the
    // manager's current data.
    myServer.loadDataFromSshConfig(manager);

    PresentableId presentableId = myServer.getFileTransferConfig().getSshPresentableId();
    // With no id, for example a null presentable id, this returns early and the held SSH data
    // keeps its previous value.
    if (presentableId == null || !presentableId.hasId()) return; // only id is supported for mapping to ssh config

    // A lookup that finds nothing sets the held SSH data to null, and migration is then skipped.
    mySshData = manager.findCurrentDataById(presentableId.getId());

    if (mySshData != null) {
      /// transfer deprecated settings from advancedOptions to SshConfig if needed
      ConfigMigrationUtil.transfer(mySshData, myServer.getFileTransferConfig().getAdvancedOptions());
    }
  }

  @Nullable
  @Override
  public String getNonBlockingWarnings() {
    return myServer.getFileTransferConfig().getNonBlockingWarnings();
  }

  @Override
  public String toString() {
    // Credentials are printed only as a mask or as null, so the user name and password never
    // appear in the string.
    return "MyServerWithCredentials{" +
           "myServer.name=" + myServer.getName() +
           "myServer.id=" + myServer.getId() +
           ", myCredentials=" + (myCredentials == null ? "null" : "***:***") +
           ", isPassMemoryOnly=" + isPassMemoryOnly +
           '}';
  }

  @Override
  public void setId(String id) {
    myServer.setId(id);
  }

  @Override
  public void setName(String name) {
    myServer.setName(name);
  }
}
