/*
 * Each row call supplies a lambda that produces one Component.
 */
package com.jetbrains.test.ide.ui

import java.awt.Component

interface VerticalLayoutBuilder {
  fun row(block: () -> Component)
}
