package com.jetbrains.rd.ide.model

/* The project view's drag and drop kinds and a fragment's text attributes, as the host sends them (see RdProjectViewModels). */

enum class RdDndActionType { Copy, Move, Link }

/** Where a drop goes relative to its target node; the host passes it on. */
enum class RdDndOrderType { Default }

/** How a client treats a node as a drop target. */
enum class RdDndTargetType { Default }

/** A text fragment's colours (null: the default) and font style (the SimpleTextAttributes style bits). */
data class RdSimpleTextAttributes(val fgColor: AbstractColor?, val bgColor: AbstractColor?, val waveColor: AbstractColor?, val style: Int)
