/*
 * Each call hands a Component-producing lambda for one of five border regions.
 */
package com.jetbrains.test.ide.ui

import java.awt.Component

interface BorderLayoutBuilder {
  fun west(block: () -> Component)
  fun north(block: () -> Component)
  fun east(block: () -> Component)
  fun south(block: () -> Component)
  fun center(block: () -> Component)
}
