package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * The deployment plug-in's icons.
 */
public class UiConstants {
  public static final Icon FTP_ICON = IconLoader.getIcon("/icons/ftp.png", UiConstants.class);
  public static final Icon SFTP_ICON = IconLoader.getIcon("/icons/sftp.png", UiConstants.class);
  public static final Icon MOUNT_ICON = IconLoader.getIcon("/icons/mount.png", UiConstants.class);
  public static final Icon LOCAL_ICON = IconLoader.getIcon("/icons/local.png", UiConstants.class);
}
