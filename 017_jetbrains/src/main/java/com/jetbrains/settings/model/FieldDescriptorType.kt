/*
 * The value kinds a settings field descriptor can have: string, integer or boolean.
 */
package com.jetbrains.settings.model

enum class FieldDescriptorType {
    String,
    Integer,
    Boolean
}
