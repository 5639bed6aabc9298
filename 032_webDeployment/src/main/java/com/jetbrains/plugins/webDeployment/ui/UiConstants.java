/*
 * Holds shared look constants for the deployment UI. Icons are loaded from the plug-in's /icons
 * resources relative to this class. There are also text attributes and colors for remote-browser
 * nodes, and a helper that renders a size with one of three message keys.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.util.IconLoader;
import com.intellij.ui.SimpleTextAttributes;
import com.jetbrains.plugins.webDeployment.WDBundle;

import javax.swing.Icon;
import java.awt.Color;
import java.text.DecimalFormat;

/**
 * The deployment plug-in's icons, the looks of the remote browser's nodes and size texts.
 */
public class UiConstants {
  public static final Icon FTP_ICON = IconLoader.getIcon("/icons/ftp.png", UiConstants.class);
  public static final Icon SFTP_ICON = IconLoader.getIcon("/icons/sftp.png", UiConstants.class);
  public static final Icon MOUNT_ICON = IconLoader.getIcon("/icons/mount.png", UiConstants.class);
  public static final Icon LOCAL_ICON = IconLoader.getIcon("/icons/local.png", UiConstants.class);
  public static final Icon SERVER_ICON = IconLoader.getIcon("/icons/server.png", UiConstants.class);
  public static final Icon WARNING_ICON = IconLoader.getIcon("/icons/warning.png", UiConstants.class);
  public static final Icon WARNING_DECORATOR = IconLoader.getIcon("/icons/warningDecorator.png", UiConstants.class);

  public static class NodeAttributes {
    /**
     * Plain gray text; ALTERNATIVE below is the same style in a darker gray.
     */
    public static final SimpleTextAttributes IMAGINARY = new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, Color.GRAY);
    public static final SimpleTextAttributes ALTERNATIVE = new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, Color.DARK_GRAY);
    public static final Color SYMLINK_FOREGROUND = new Color(0, 100, 0);
    public static final Color MAPPED_BACKGROUND = new Color(240, 255, 240);
  }

  /** A size (bytes, or bytes per second) in the unit that suits it: the three keys take the number for B, KB and MB. */
  public static String formatSize(double size, String bytesKey, String kilobytesKey, String megabytesKey) {
    // "0.#" keeps at most one decimal and drops a trailing zero: 1536 gives 1.5 with kilobytesKey,
    // and 2048 gives 2.
    final DecimalFormat format = new DecimalFormat("0.#");
    // Below 1024 the number is passed unscaled, e.g. 1023 stays 1023 with bytesKey.
    if (size < 1024) return WDBundle.message(bytesKey, format.format(size));
    if (size < 1024 * 1024) return WDBundle.message(kilobytesKey, format.format(size / 1024));
    // From 1048576 (1024 * 1024) up; there is no larger unit, so 2147483648 shows as 2048 with
    // megabytesKey.
    return WDBundle.message(megabytesKey, format.format(size / (1024 * 1024)));
  }
}
