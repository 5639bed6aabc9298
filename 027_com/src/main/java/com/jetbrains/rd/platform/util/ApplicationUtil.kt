package com.jetbrains.rd.platform.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

/**
 * The application, or null where none is running (before the start made it, or in plain unit tests).
 */
fun getApplicationOrNull(): Application? = ApplicationManager.getApplication()
