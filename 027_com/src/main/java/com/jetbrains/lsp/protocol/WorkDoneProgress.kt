package com.jetbrains.lsp.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Represents work done progress: begin, report or end */
@Serializable
public sealed interface WorkDoneProgress {
    /** Work done progress begin */
    @Serializable
    @SerialName("begin")
    public data class Begin(
        public val title: String,
        public val cancellable: Boolean? = null,
        public val message: String? = null,
        public val percentage: Int? = null,
    ) : WorkDoneProgress
    
    /** Work done progress report */
    @Serializable
    @SerialName("report")
    public data class Report(
        public val cancellable: Boolean? = null,
        public val message: String? = null,
        public val percentage: Int? = null,
    ) : WorkDoneProgress
    
    /** Work done progress end */
    @Serializable
    @SerialName("end")
    public data class End(
        public val message: String? = null,
    ) : WorkDoneProgress
}
