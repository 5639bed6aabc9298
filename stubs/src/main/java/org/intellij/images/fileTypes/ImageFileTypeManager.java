// Stand-in for the images plug-in of the IDE host: the image file type.
package org.intellij.images.fileTypes;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

public class ImageFileTypeManager {
  private static final ImageFileTypeManager ourInstance = new ImageFileTypeManager();
  private static final FileType IMAGE = new FileType() {
    public String getName() { return "Images"; }
    public String getDescription() { return "Images"; }
    public String getDefaultExtension() { return "png"; }
    // No icon here, unlike the plug-in's image type, which has one.
    public Icon getIcon() { return null; }
  };

  public static ImageFileTypeManager getInstance() {
    return ourInstance;
  }

  public FileType getImageFileType() {
    return IMAGE;
  }
}
