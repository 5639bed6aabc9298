package com.jetbrains.rd.platform.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

/**
 * The application, or null where none is running.
 */
val applicationOrNull: Application?
  get() = ApplicationManager.getApplication()
