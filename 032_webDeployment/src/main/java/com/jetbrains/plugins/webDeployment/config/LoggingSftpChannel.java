package com.jetbrains.plugins.webDeployment.config;

/**
 * Decorates the SFTP channel to log its commands; on when the com.jetbrains.plugins.webDeployment.sftp logging property is set.
 */
public class LoggingSftpChannel {
  public static boolean isEnabled() {
    return Boolean.getBoolean("com.jetbrains.plugins.webDeployment.sftp.log");
  }
}
