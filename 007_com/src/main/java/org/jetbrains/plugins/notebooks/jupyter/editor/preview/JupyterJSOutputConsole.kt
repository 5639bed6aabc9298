package org.jetbrains.plugins.notebooks.jupyter.editor.preview
