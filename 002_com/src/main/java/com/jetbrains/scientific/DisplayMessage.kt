/*
 * Holds one display message as a type string and a JSON body.
 */
package com.jetbrains.scientific

import com.google.gson.JsonObject

class DisplayMessage(var type: String, var body: JsonObject)
