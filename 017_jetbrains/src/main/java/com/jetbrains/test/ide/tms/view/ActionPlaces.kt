package com.jetbrains.test.ide.tms.view

@Suppress("MemberVisibilityCanBePrivate")
object ActionPlaces {
    const val TMS_VIEW: String = "tms.view"
    /**
     * Both this place and the context-menu place embed TMS_VIEW, so renaming it renames them too.
     */
    const val TMS_VIEW_TOOLBAR: String = "$TMS_VIEW.toolbar"
    const val TMS_VIEW_CONTEXT_MENU: String = "popup@$TMS_VIEW.context.menu"
    const val TMS_ELEMENT_PREVIEW_TOOLBAR: String = "tms.element.preview.toolbar"
    const val TMS_ELEMENT_TAB_TOOLBAR: String = "tms.element.tab.toolbar"
}
