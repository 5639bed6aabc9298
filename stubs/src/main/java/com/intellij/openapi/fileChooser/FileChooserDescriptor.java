// Stand-in for the IDE host: what a file chooser lets the user pick.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
  private String myTitle;

  public FileChooserDescriptor withTitle(String title) {
    myTitle = title;
    return this;
  }

  public String getTitle() {
    return myTitle;
  }
}
