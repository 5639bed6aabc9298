/*
 * Registers the shared CSS file type instance from CssSupportLoader for the css extension, so
 * identity checks against that instance elsewhere match.
 */
package com.intellij.psi.css;

import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;

import org.jetbrains.annotations.NotNull;

public class CssFileTypeFactory extends FileTypeFactory {
  public void createFileTypes(@NotNull final FileTypeConsumer consumer) {
    consumer.consume(CssSupportLoader.CSS_FILE_TYPE, "css");
  }
}
