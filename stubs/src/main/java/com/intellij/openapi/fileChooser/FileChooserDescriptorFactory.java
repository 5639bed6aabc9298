// Stand-in for the IDE host: makes file chooser descriptors.
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
  public static FileChooserDescriptor createSingleFolderDescriptor() {
    return new FileChooserDescriptor(false, true, false, false, false, false);
  }

  public static FileChooserDescriptor createSingleFileDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }
}
