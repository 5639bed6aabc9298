/*
 * Shared layout settings: a block offset and two heading fonts.
 */
package com.jetbrains.test.ide.tms.view.elements

import java.awt.Font

class TestElementViewSettings(
  val blocksOffset: Int,
  val h1Font: Font,
  val h2Font: Font,
)
