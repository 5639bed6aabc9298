/*
 * Holds the reference attributes per language key, seeded with two JVM entries and one Python
 * entry, all built with a false flag.
 */
package com.jetbrains.test.ide.tms.settings.code.references

class TmsReferenceAttributesSettings {

  /**
   * Each instance gets its own set copies of the companion defaults.
   */
  var attributeNames: MutableMap<String, Set<ReferenceAttribute>> =
    mutableMapOf("JVM" to mutableSetOf<ReferenceAttribute>()
      .apply { addAll(INITIAL_JVM) }
      , "Python" to mutableSetOf<ReferenceAttribute>().apply { addAll(INITIAL_PYTHON) })

  companion object {
    private val INITIAL_JVM = setOf(ReferenceAttribute("io.qameta.allure.TmsLink", false),
                                    ReferenceAttribute("io.qameta.allure.Issue", false))

    private val INITIAL_PYTHON = setOf(ReferenceAttribute("allure_commons._allure.testcase", false))
  }

}
