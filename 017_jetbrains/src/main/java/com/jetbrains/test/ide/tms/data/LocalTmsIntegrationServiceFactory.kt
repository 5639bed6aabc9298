/*
 * Experimental factory variant that also names a language and an optional file extension to track.
 */
package com.jetbrains.test.ide.tms.data

import com.intellij.lang.Language
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface LocalTmsIntegrationServiceFactory : TmsIntegrationServiceFactory {
  val fileExtensionToTrack: String?

  val languageToTrack: Language
}
