/*
 * Describes .sql files to the platform for the base SQL language: name and description "SQL",
 * default extension "sql", and an icon loaded relative to this class.
 */
package com.intellij.sql;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * The type of .sql files.
 */
public class SqlFileType extends LanguageFileType {
  public static final SqlFileType INSTANCE = new SqlFileType();

  private SqlFileType() {
    super(SqlLanguage.INSTANCE);
  }

  public String getName() {
    return "SQL";
  }

  public String getDescription() {
    return "SQL";
  }

  public String getDefaultExtension() {
    return "sql";
  }

  public Icon getIcon() {
    return IconLoader.getIcon("/fileTypes/sql.png", SqlFileType.class);
  }
}
