package com.jetbrains.toolbox.api.ui

/** The launcher app's own actions that a description can offer. */
enum class BuiltinActions
