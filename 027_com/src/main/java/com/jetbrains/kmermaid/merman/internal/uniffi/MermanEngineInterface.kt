/*
 * Declares the two engine calls MermanEngine implements: closeEngine and renderSvg.
 */
package com.jetbrains.kmermaid.merman.internal.uniffi

interface MermanEngineInterface {
    
    fun `closeEngine`()
    
    fun `renderSvg`(`source`: kotlin.String, `optionsJson`: kotlin.String): kotlin.String

    companion object
}
