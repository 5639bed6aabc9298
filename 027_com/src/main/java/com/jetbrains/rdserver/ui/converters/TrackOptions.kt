package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession

/**
 * How a conversion runs: for which client [session], whether the converted control follows later
 * changes of its component ([componentChangeTrack]), and in which context ([conversionSettings]).
 */
class TrackOptions internal constructor(
  val session: ClientAppSession,
  val componentChangeTrack: Boolean,
  internal val conversionSettings: ConversionSettings,
) {
  constructor(session: ClientAppSession, componentChangeTrack: Boolean = true) :
    this(session, componentChangeTrack, ConversionSettings())

  companion object {
    /** The component is converted once, as it is now. */
    fun dontTrack(session: ClientAppSession): TrackOptions = TrackOptions(session, false)
  }
}
