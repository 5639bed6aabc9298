/*
 * Lists the ways a deployment server can be reached, each with a display title, an icon, a default
 * port, a URL scheme and a default root folder. FTP and SFTP carry schemes, ports 21 and 22 and
 * root "/"; MOUNT and LOCAL have no scheme, port 0 and an empty root.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.ui.UiConstants;

import javax.swing.Icon;

public enum AccessType {
  FTP("FTP", UiConstants.FTP_ICON, 21, "ftp", "/"),
  SFTP("SFTP", UiConstants.SFTP_ICON, 22, "sftp", "/"),
  MOUNT(WDBundle.message("accessType.mount.title"), UiConstants.MOUNT_ICON, 0, null, ""),
  LOCAL(WDBundle.message("accessType.local.title"), UiConstants.LOCAL_ICON, 0, null, "");

  private final String myTitle;
  private final Icon myIcon;
  private final int myDefaultPort;
  private final String myScheme;
  private final String myDefaultRootFolder;

  private AccessType(String title, Icon icon, int defaultPort, String scheme, final String defaultRootFolder) {
    myTitle = title;
    myIcon = icon;
    myDefaultPort = defaultPort;
    myScheme = scheme;
    myDefaultRootFolder = defaultRootFolder;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public String getTitle() {
    return myTitle;
  }

  public int getDefaultPort() {
    return myDefaultPort;
  }

  public String getScheme() {
    return myScheme;
  }

  public String getDefaultRootFolder() {
    return myDefaultRootFolder;
  }

  /**
   * True only for FTP and SFTP, the two constants given a non-null scheme.
   */
  public boolean isProtocolBased() {
    return myScheme != null;
  }
}
