// Stand-in for the IDE host: the Kotlin builder of a run configuration editor's fragments.
package com.intellij.execution.ui.utils

import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

class FragmentBuilder<S, C : JComponent> internal constructor() {
  var reset: (S, C) -> Unit = { _, _ -> }
  var apply: (S, C) -> Unit = { _, _ -> }
  var validation: (S, C) -> List<ValidationInfo>? = { _, _ -> null }
}

class FragmentsBuilder<S> internal constructor() {
  internal val fragments = ArrayList<SettingsEditorFragment<S, *>>()

  fun <C : JComponent> fragment(id: String, component: C, init: FragmentBuilder<S, C>.() -> Unit): SettingsEditorFragment<S, C> {
    val builder = FragmentBuilder<S, C>().apply(init)
    // The builder's validation is never passed on and so never runs here, unlike the IDE's
    // builder, which attaches it to the fragment.
    return SettingsEditorFragment<S, C>(id, component, { s, c -> builder.reset(s, c) }, { s, c -> builder.apply(s, c) }).also { fragments.add(it) }
  }

  fun customFragment(fragment: SettingsEditorFragment<S, *>) {
    fragments.add(fragment)
  }
}

@Suppress("UNUSED_PARAMETER")
fun <S> fragments(title: String, id: String, init: FragmentsBuilder<S>.() -> Unit): List<SettingsEditorFragment<S, *>> =
  FragmentsBuilder<S>().apply(init).fragments
