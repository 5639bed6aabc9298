/*
 * Static JSch helpers that build and connect an SSH session from remote SDK settings, open an SFTP
 * channel on it and read remote file attributes. connectJSch sets known hosts, optional key
 * identity, timeout, compression and user interaction before connecting.
 */
package com.jetbrains.python.remote.transport;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jetbrains.python.remote.PyRemoteRunUserInfo;
import com.jetbrains.python.remote.PyRemoteSdkUtil;
import com.jetbrains.python.remote.PythonRemoteSdkAdditionalData;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SshUtil {
  private static final Logger LOG = Logger.getInstance(SshUtil.class);

  /**
   * In seconds; multiplied by 1000 below because the session timeout is in milliseconds, giving
   * 60000.
   */
  public static final int TIMEOUT = 60;

  public static Session connectJSch(@NotNull PythonRemoteSdkAdditionalData data, @Nullable Object projectOrComponent) throws JSchException {
    JSch jsch = new JSch();
    String knownHosts = getKnownHosts(data);
    // A bad known-hosts file is only logged, so the connection attempt still goes ahead.
    try {
      jsch.setKnownHosts(knownHosts);
    }
    catch (JSchException e) {
      LOG.error("Can't set known hosts file", e);
    }

    // Without a key pair no identity is added here.
    if (data.isUseKeyPair()) {
      jsch.addIdentity(data.getPrivateKeyFile(), data.getPassphrase());
    }

    Session s = jsch.getSession(data.getUserName(), data.getHost(), data.getPort());
    s.setTimeout(TIMEOUT * 1000);

    Properties config = createConfig();
    // createConfig always sets two entries, so this branch is always taken.
    if (config.size() > 0) {
      s.setConfig(config);
    }

    s.setUserInfo(new PyRemoteRunUserInfo(projectOrComponent, data));
    s.connect();

    return s;
  }

  private static Properties createConfig() {
    Properties config = new Properties();
    // Each direction offers zlib first and falls back to no compression if the server refuses it.
    config.setProperty("compression.s2c", "zlib,none");
    config.setProperty("compression.c2s", "zlib,none");
    return config;
  }

  @Nullable
  private static String getKnownHosts(@NotNull PythonRemoteSdkAdditionalData data) {
    String knownHosts;
    // An explicit known-hosts file in the data wins; a null or empty value falls back to the one
    // found by PyRemoteSdkUtil.
    if (!StringUtil.isEmpty(data.getKnownHostsFile()))
      knownHosts = data.getKnownHostsFile();
    else {
      knownHosts = PyRemoteSdkUtil.findKnownHosts();
    }
    return knownHosts;
  }

  public static ChannelSftp createSftpChannel(@NotNull Session session) throws JSchException {
    ChannelSftp chan = (ChannelSftp)session.openChannel("sftp");
    chan.connect();
    return chan;
  }

  @Nullable
  public static SftpATTRS getAttrs(@NotNull ChannelSftp channel, @NotNull String path) {
    try {
      // lstat reports on a symbolic link itself rather than its target; any exception, such as a
      // missing path, yields null.
      return channel.lstat(path);
    }
    catch (Exception e) {
      return null;
    }
  }

}
