package com.jetbrains.intellij.datalore.util

import com.intellij.ui.components.labels.LinkLabel

/**
 * A link that shows only an icon.
 */
class IconLinkLabel<T> : LinkLabel<T>("", null)
