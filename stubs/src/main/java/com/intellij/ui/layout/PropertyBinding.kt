// Stand-in for the IDE host: a value read and written through two functions (the old settings-layout DSL).
package com.intellij.ui.layout

class PropertyBinding<V>(val get: () -> V, val set: (V) -> Unit)
