/*
 * Declares the file type for the Django URL path language, using the language id for both its name
 * and its description.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.openapi.fileTypes.LanguageFileType

object DjangoUrlFileType : LanguageFileType(DjangoUrlPathLanguage) {
  override fun getName(): String = DjangoUrlPathLanguage.id

  override fun getDescription(): String = DjangoUrlPathLanguage.id

  override fun getDefaultExtension(): String = "urlpath"

  /**
   * No icon is supplied.
   */
  override fun getIcon(): Nothing? = null
}
