package com.jetbrains.settings.model

interface FieldValidationResult {
    companion object {
        val successful = object : FieldValidationResult {
            override val message: String
                get() = ""
        }

        /**
         * A result counts as successful only by its empty message, so error("") also counts as
         * successful.
         */
        fun error(message: String) = object : FieldValidationResult {
            override val message: String = message
        }
    }

    /**
     * Message basically describes the validation result. It is successful if
     * the message is an empty string.
     */
    val message: String
}
