// Stand-in for the IDE host: whether the project view runs split between a frontend and a backend (never here).
package com.intellij.ide.projectView.impl

fun isProjectViewSplit(): Boolean = false
