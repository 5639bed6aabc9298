package com.jetbrains.thinclient.lux.actions

import com.jetbrains.thinclient.lux.holders.LuxFrontendComponentHolder

/**
 * In our case we have no holder to lookup.
 * Thus we can just return null.
 */
object EmptyHolderLookup : (String) -> LuxFrontendComponentHolder? {
  override fun invoke(stack: String): LuxFrontendComponentHolder? {
    return null
  }
}
