/*
 * Pairs a bitmap with the full frame size, its vertical offset, region height and keyframe flag.
 */
package com.seldatro.desk

import android.graphics.Bitmap

data class DesktopFrame(val fullWidth: Int, val fullHeight: Int, val y: Int, val regionHeight: Int, val keyframe: Boolean, val bitmap: Bitmap)
