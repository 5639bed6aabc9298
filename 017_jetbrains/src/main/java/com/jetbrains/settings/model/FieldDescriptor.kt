package com.jetbrains.settings.model

/**
 * Descriptor of a settings field for the purpose of describing the field in a
 * Ui. It contains all required properties of a field descriptor, validation is
 * performed only non verbal operations such as checks for mandatory fields.
 */
interface FieldDescriptor {
    /**
     * A descriptor uses the group name to indicate to which group a field
     * belongs, if the Ui layout supports groups.
     */
    val group: String

    /**
     * The title to display when the field is rendered.
     */
    val title: String

    /**
     * A descriptive text that explain the properties of this field.
     */
    val description: String?
        get() = null

    /**
     * Type of the field value.
     */
    val valueType: FieldDescriptorType

    /**
     * Indicates that the value of the field has to be set by the user before it
     * can be used.
     */
    val isMandatory
        get() = false

    /**
     * Indicates that the field value contains sensitive information that
     * should not displayed, e.g. passwords. A Ui might mask the display of the
     * value.
     */
    val isMasked
        get() = false

    /**
     * The Lambda returns a default value for this field, an empty Lambda
     * implies that there is not default value. The field has to set by the
     * user.
     */
    val defaultValue: () -> Any?
        get() = { null }

    /**
     * Function for validating the value of the field, by default it's
     * considered valid. It is only called if the value is not null. It is
     * advisable to perform that operation only on the basis of the descriptor
     * and the value. In particular no service methods should be called.
     */
    fun validate(value: Any): FieldValidationResult = FieldValidationResult.successful
}
