package com.jetbrains.rd.ide.model



/**
 * A mark that model types carry; nothing reads a member of it.
 */
interface RdTransparentItem
