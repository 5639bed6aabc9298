/*
 * Lists the UI contexts in which a component conversion can take place.
 */
package com.jetbrains.rdserver.ui.converters

enum class BeConversionContext {
  DEFAULT,
  TREE_GRID,
  TOOLBAR,
  POPUP,
  SCROLL_PANE,
  GRID,
  LUX,
}
