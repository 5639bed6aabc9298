/*
 * Builds the default highlighter properties once, under the code vision id, for createModel to
 * attach to each model.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost

internal val properties: HighlighterProperties = BackendHighlighterRegistrationsHost.createDefaultProperties("IJ.CODE.VISION")
