/*
 * Holds one plot's index, image width and Base64-encoded image.
 */
package com.jetbrains.scientific

class MatplotlibDisplayObject(var plotIndex: Int, var imageWidth: Int, var imageBase64: String)
