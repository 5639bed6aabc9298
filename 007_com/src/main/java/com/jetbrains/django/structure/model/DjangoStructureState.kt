/*
 * Models the Django structure view's state as one of two immutable variants: one holds
 * per-application structures, the other holds per-component groups. Each variant passes its own
 * fixed grouping kind to the sealed base, so groupType always matches the subclass.
 */
package com.jetbrains.django.structure.model

import com.intellij.psi.PsiFile
import com.jetbrains.django.structure.data.DjangoComponentGroup
import com.jetbrains.django.structure.data.DjangoComponentType

/**
 * The constructor is private, so only the nested variants can extend it; they override the open
 * properties and also hand the same values to the base.
 */
sealed class DjangoStructureState private constructor(
  val groupType: DjangoStructureGroupType,
  open val settingsPy: PsiFile?,
  open val collectedState: DjangoStructureCollectedState,
  open val groupVisibilityStates: Map<DjangoComponentType, Boolean>,
) {
  data class GroupedByApps(
    override val settingsPy: PsiFile?,
    override val collectedState: DjangoStructureCollectedState,
    override val groupVisibilityStates: Map<DjangoComponentType, Boolean>,
    val appStructures: List<DjangoApplicationStructure>,
  ) : DjangoStructureState(DjangoStructureGroupType.BY_APPS, settingsPy, collectedState, groupVisibilityStates)

  /**
   * The star projection lets groups with differing element types share one list.
   */
  data class GroupedByComponents(
    override val settingsPy: PsiFile?,
    override val collectedState: DjangoStructureCollectedState,
    override val groupVisibilityStates: Map<DjangoComponentType, Boolean>,
    val componentGroups: List<DjangoComponentGroup<*>>,
  ) : DjangoStructureState(DjangoStructureGroupType.BY_COMPONENTS, settingsPy, collectedState, groupVisibilityStates)
}
