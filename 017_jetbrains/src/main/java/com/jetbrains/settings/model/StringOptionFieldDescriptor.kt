/*
 * Option descriptor that narrows the setting key to String values and reports the String field
 * type.
 */
package com.jetbrains.settings.model

import com.jetbrains.settings.engine.SettingKey

class StringOptionFieldDescriptor(
    group: String,
    title: String,
    override val settingsKey: SettingKey<String>
) : OptionFieldDescriptor(group, title, settingsKey) {
    override val valueType: FieldDescriptorType = FieldDescriptorType.String
}
