package org.jetbrains.plugins.notebooks.tables.panel

/**
 * Marks the actions that belong to a table's own menus and shortcuts (see [IsDSTableAction]).
 */
interface DSTableAction
