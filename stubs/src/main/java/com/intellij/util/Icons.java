// Stand-in for the IDE host: common icons (blank placeholders).
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Four icons, each loaded by path through IconLoader.
 */
public interface Icons {
  Icon ADD_ICON = IconLoader.getIcon("/general/add.png", Icons.class);
  Icon DELETE_ICON = IconLoader.getIcon("/general/remove.png", Icons.class);

  Icon DIRECTORY_OPEN_ICON = IconLoader.getIcon("/nodes/folderOpen.png", Icons.class);

  Icon DIRECTORY_CLOSED_ICON = IconLoader.getIcon("/nodes/folder.png", Icons.class);
}
