// Stand-in for the IDE host: the platform's icons (blank placeholders).
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.*;

/**
 * Seven node icons, each loaded by path through IconLoader.
 */
public interface PlatformIcons {
  Icon FIELD_ICON = IconLoader.getIcon("/nodes/field.png");
  Icon FOLDER_ICON = IconLoader.getIcon("/nodes/folder.png");
  Icon VARIABLE_ICON = IconLoader.getIcon("/nodes/variable.png");
  Icon METHOD_ICON = IconLoader.getIcon("/nodes/method.png");
  Icon CLASS_ICON = IconLoader.getIcon("/nodes/class.png");
  Icon XML_TAG_ICON = IconLoader.getIcon("/nodes/tag.png");
  Icon LIBRARY_ICON = IconLoader.getIcon("/nodes/ppLib.png");
}
