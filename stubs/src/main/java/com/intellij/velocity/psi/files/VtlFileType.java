// Stand-in for the Velocity plug-in of the IDE: the Velocity template file type.
package com.intellij.velocity.psi.files;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class VtlFileType implements FileType {
  public static final VtlFileType INSTANCE = new VtlFileType();

  @Override public String getName() { return "VTL"; }
  @Override public String getDescription() { return "Velocity template"; }
  @Override public String getDefaultExtension() { return "vm"; }
  @Override public Icon getIcon() { return IconLoader.getIcon("/fileTypes/velocity.svg", VtlFileType.class); }
}
