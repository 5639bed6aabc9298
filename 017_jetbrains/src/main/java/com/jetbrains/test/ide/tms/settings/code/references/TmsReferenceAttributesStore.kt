/*
 * Project-level persistent component that keeps a TmsReferenceAttributesSettings in current and
 * gives it to the platform to save in tmsReferenceAttributes.xml; loadState replaces it whole.
 * Callers reach it through getInstance and then read or write one language at a time:
 * getStateForLanguage returns the full set, getEnabledForLanguage only the enabled names, and
 * setStateForLanguage overwrites that language's entry.
 */
package com.jetbrains.test.ide.tms.settings.code.references

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project

@State(
  name = "TmsReferenceAttributesSettings",
  storages = [Storage("tmsReferenceAttributes.xml")],
  reportStatistic = false
)
class TmsReferenceAttributesStore : PersistentStateComponent<TmsReferenceAttributesSettings>, Disposable {

  var current: TmsReferenceAttributesSettings = TmsReferenceAttributesSettings()

  companion object {
    fun getInstance(project: Project): TmsReferenceAttributesStore = project.getService(TmsReferenceAttributesStore::class.java)
  }


  override fun getState(): TmsReferenceAttributesSettings = current

  override fun loadState(state: TmsReferenceAttributesSettings) {
    current = state
  }

  override fun dispose() {
  }

  /**
   * A language without an entry yields an empty set rather than null.
   */
  fun getStateForLanguage(languageId: String): Set<ReferenceAttribute> = current.attributeNames.get(languageId) ?: emptySet()

  fun setStateForLanguage(languageId: String, attributeNames: Set<ReferenceAttribute>) {
    current.attributeNames[languageId] = attributeNames
  }

  /**
   * For example, TmsLink enabled and Issue disabled gives ["io.qameta.allure.TmsLink"].
   */
  fun getEnabledForLanguage(languageId: String): List<String> {
    return current.attributeNames[languageId]?.filter { it.enabled }?.map { it.fqn }?.toList() ?: emptyList()
  }

}
