package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/**
 * Only requests, tokenTypes, tokenModifiers and formats lack defaults, so kotlinx.serialization
 * rejects input missing any of them; every other field may be absent and then stays null.
 */
@Serializable
data class SemanticTokensClientCapabilities(
    /**
     * Whether the implementation supports dynamic registration. If this is set to `true`, the client
     * supports the new `(TextDocumentRegistrationOptions & StaticRegistrationOptions)` return value
     * for the corresponding server capability as well.
     */
    val dynamicRegistration: Boolean? = null,

    /**
     * Which requests the client supports and might send to the server depending on the server's
     * capability. Please note that clients might not show semantic tokens or degrade some of the
     * user experience if a range or full request is advertised by the client but not provided by
     * the server. If, for example, the client capability `requests.full` and `requests.range` are
     * both set to `true`, but the server only provides a range provider, the client might not render
     * a minimap correctly or might even decide to not show any semantic tokens at all.
     */
    val requests: Requests,

    /**
     * The token types that the client supports.
     */
    val tokenTypes: List<String>,

    /**
     * The token modifiers that the client supports.
     */
    val tokenModifiers: List<String>,

    /**
     * The token formats the clients supports.
     */
    val formats: List<TokenFormat>,

    /**
     * Whether the client supports tokens that can overlap each other.
     */
    val overlappingTokenSupport: Boolean? = null,

    /**
     * Whether the client supports tokens that can span multiple lines.
     */
    val multilineTokenSupport: Boolean? = null,

    /**
     * Whether the client allows the server to actively cancel a semantic token request, e.g.
     * supports returning ContentModified responses for semantic token requests to ensure liveliness.
     * If a server makes a cancel request, the client will send the previously hinted request id in
     * the cancel parameters's id field.
     */
    val serverCancelSupport: Boolean? = null,

    /**
     * Whether the client uses semantic tokens to add additional color information to the syntax
     * highlighting.
     */
    val augmentsSyntaxTokens: Boolean? = null
) {
    /**
     * Both fields default to null, so an object with neither key decodes. range uses Unit as its
     * OrBoolean parameter because it has no options of its own, while full uses Full to carry the
     * delta flag.
     */
    @Serializable
    data class Requests(
        /**
         * The client will send the `textDocument/semanticTokens/range` request if the server
         * provides a corresponding handler.
         */
        val range: OrBoolean<Unit>? = null,

        /**
         * The client will send the `textDocument/semanticTokens/full` request if the server provides
         * a corresponding handler. The client will send the `textDocument/semanticTokens/full/delta`
         * request if the server provides a corresponding handler for requests to the delta API.
         */
        val full: OrBoolean<Full>? = null
    ) {
        /**
         * delta defaults to null, so an empty object decodes here, and null is kept apart from an
         * explicit false.
         */
        @Serializable
        data class Full(
            /**
             * The client will send the `textDocument/semanticTokens/full/delta` request if the server
             * provides a corresponding handler.
             */
            val delta: Boolean? = null
        )
    }
}
