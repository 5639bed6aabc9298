/*
 * Shared logger and the file and folder names that PySciProjectGenerator uses when it lays out a
 * new project.
 */
@file:JvmName("PySciProjectGeneratorKt")

package com.jetbrains.scientific

import com.intellij.openapi.diagnostic.Logger

internal val LOG = Logger.getInstance(PySciProjectGenerator::class.java)
internal const val REQUIREMENTS_TXT = "requirements.txt"
internal const val MAIN_PY = "main.py"
internal const val README = "README.md"
internal const val NOTEBOOKS = "notebooks"
