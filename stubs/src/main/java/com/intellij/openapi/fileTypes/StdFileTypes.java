// Stand-in for the IDE host: the platform's own file types
package com.intellij.openapi.fileTypes;

public class StdFileTypes {
  public static LanguageFileType JSPX;
  public static LanguageFileType HTML;
  public static LanguageFileType XML;
  public static LanguageFileType XHTML;
}
