/*
 * Gives each Solution one CsatTechnologiesModel, created on first access by key.
 */
package com.jetbrains.rd.ide.model

val Solution.csatTechnologiesModel : CsatTechnologiesModel get() = getOrCreateExtension("csatTechnologiesModel", ::CsatTechnologiesModel)
