package org.jetbrains.plugins.notebooks.jupyter.actions

/**
 * Where a cell action puts its cell: above (UP) or below (DOWN) the current one.
 */
enum class ActionDestination { UP, DOWN }
