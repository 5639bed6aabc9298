/*
 * Declares an interface that adds no members of its own to JupyterCellBase.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

interface JupyterStemCell : JupyterCellBase
