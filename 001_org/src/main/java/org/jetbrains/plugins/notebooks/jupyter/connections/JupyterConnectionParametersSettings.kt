package org.jetbrains.plugins.notebooks.jupyter.connections
