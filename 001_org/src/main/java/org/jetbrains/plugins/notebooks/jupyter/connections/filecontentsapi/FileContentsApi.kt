package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi

import com.intellij.openapi.diagnostic.Logger

/**
 * Item endpoints append the trimmed path, e.g. "/a/b.txt/" gives "/api/contents/a/b.txt".
 */
internal const val CONTENTS = "/api/contents"
internal val LOG = Logger.getInstance(FileContentsApi::class.java)
