// Stand-in for the IDE host: what a save dialog asks for.
package com.intellij.openapi.fileChooser;

public class FileSaverDescriptor extends FileChooserDescriptor {
  private final String myTitle;
  private final String myDescription;
  private final String[] myExtensions;

  public FileSaverDescriptor(String title, String description, String... extensions) {
    super(true, false, false, false, false, false);
    myTitle = title;
    myDescription = description;
    myExtensions = extensions;
  }

  /**
   * Later setTitle calls don't change this here, unlike in the IDE.
   */
  public String getTitle() { return myTitle; }
  public String getDescription() { return myDescription; }
  public String[] getFileExtensions() { return myExtensions; }
}
