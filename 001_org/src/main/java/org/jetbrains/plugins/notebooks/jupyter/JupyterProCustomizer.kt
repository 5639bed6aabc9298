/*
 * Implements JupyterCustomizer with an empty body, relying entirely on the interface.
 */
package org.jetbrains.plugins.notebooks.jupyter

class JupyterProCustomizer : JupyterCustomizer
