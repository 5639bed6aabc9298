package com.jetbrains.plugins.remotesdk;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.intellij.remotesdk.RemoteSdkData;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * The remote SDK data of the SSH terminal's connectors (the older remote SDK API): copied between holders
 * and read from a deployment server's SFTP settings.
 */
public class RemoteSdkUtil {
  public static void copyRemoteSdkData(@NotNull RemoteSdkData from, @NotNull RemoteSdkData to) {
    to.setHost(from.getHost());
    to.setPort(from.getPort());
    to.setAnonymous(from.isAnonymous());
    to.setUserName(from.getUserName());
    to.setPassword(from.getPassword());
    to.setStorePassword(from.isStorePassword());
    to.setPrivateKeyFile(from.getPrivateKeyFile());
    to.setKnownHostsFile(from.getKnownHostsFile());
    to.setPassphrase(from.getPassphrase());
    to.setStorePassphrase(from.isStorePassphrase());
    to.setUseKeyPair(from.isUseKeyPair());
    to.setInterpreterPath(from.getInterpreterPath());
    to.setHelpersPath(from.getHelpersPath());
  }

  public static void initRemoteSdkData(@NotNull RemoteSdkData data, @NotNull FileTransferConfig config) {
    data.setHost(config.getHost());
    data.setPort(config.getPort());
    data.setAnonymous(config.isAnonymous());
    data.setUserName(config.getUserName());
    data.setPassword(config.getPassword());
    data.setPrivateKeyFile(config.getPrivateKeyFile());
    data.setKnownHostsFile(config.getKnownHostsFile());
    data.setPassphrase(config.getPassphrase());
    data.setUseKeyPair(config.isUseKeyPair());
    data.setStorePassword(config.getPasswordState() == FileTransferConfig.PasswordState.Store);
    data.setStorePassphrase(config.getPassphraseState() == FileTransferConfig.PasswordState.Store);
  }

  /**
   * The deployment servers reached over SFTP, in a new list.
   */
  @NotNull
  public static List<WebServerConfig> getSftpServerList() {
    List<WebServerConfig> config = WebServersConfigManager.getInstance().getServers(true);
    Predicate<WebServerConfig> filter = input -> input.getFileTransferConfig().getAccessType() == AccessType.SFTP;
    return Lists.newArrayList(Iterables.filter(config, filter));
  }
}
