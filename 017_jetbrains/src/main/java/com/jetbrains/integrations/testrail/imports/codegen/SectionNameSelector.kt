/*
 * Maps a section to its raw name, giving an empty string when the name is null.
 */
package com.jetbrains.integrations.testrail.imports.codegen

import com.jetbrains.integrations.testrail.model.TestRailSectionWrapper

private object SectionNameSelector : (TestRailSectionWrapper) -> String {

  override fun invoke(it: TestRailSectionWrapper): String = it.raw.name.orEmpty()
}
