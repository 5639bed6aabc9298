package org.jetbrains.plugins.notebooks.jupyter.variables

/** The start of a variables tab's name in the Jupyter tool window (the manager finds the tabs by it). */
const val JUPYTER_VARIABLES_TAB_PREFIX = "Variables: "
