/*
 * Three indentation styles to choose from for conversion output.
 */
package com.jetbrains.test.ide.tms.data.conversion

enum class IndentType {
  StarSpace,
  HtmlLineBreak,
  SpacesOnly,
}
