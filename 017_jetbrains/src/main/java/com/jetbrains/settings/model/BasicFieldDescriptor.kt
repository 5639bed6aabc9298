/*
 * Plain value-holding FieldDescriptor whose fields all come from the constructor; validation keeps
 * the interface's always-successful default.
 */
package com.jetbrains.settings.model

data class BasicFieldDescriptor(
    override val group: String,
    override val title: String,
    override val description: String? = null,
    override val valueType: FieldDescriptorType,
    override val isMasked: Boolean = false,
    override val isMandatory: Boolean = true,
    override val defaultValue: () -> Any? = { null }
) : FieldDescriptor
