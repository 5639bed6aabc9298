package com.jetbrains.toolbox.api.ui.components

/** The account chooser a provider shows in its header. */
abstract class AccountDropdownField : BaseUiField()
