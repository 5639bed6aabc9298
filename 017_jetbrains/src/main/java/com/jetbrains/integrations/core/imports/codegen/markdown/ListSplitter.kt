/*
 * Marker for splitters that may be chained as another splitter's next.
 */
package com.jetbrains.integrations.core.imports.codegen.markdown

interface ListSplitter : MarkdownSplitter
