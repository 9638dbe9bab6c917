package com.seldatro.desk

import android.graphics.BitmapFactory
import java.nio.ByteBuffer

/**
 * A frame is a header (full width, full height, the region's top row and height as big-endian
 * ints, then a keyframe byte) followed by the region as an image BitmapFactory reads.
 */
object FrameDecoder {
    const val HEADER_SIZE = 17

    fun decode(bytes: ByteArray): DesktopFrame {
        require(bytes.size > HEADER_SIZE) { "frame too short" }
        val header = ByteBuffer.wrap(bytes, 0, HEADER_SIZE)
        val bitmap = BitmapFactory.decodeByteArray(bytes, HEADER_SIZE, bytes.size - HEADER_SIZE)
            ?: throw IllegalArgumentException("frame image unreadable")
        return DesktopFrame(header.int, header.int, header.int, header.int, header.get() != 0.toByte(), bitmap)
    }
}
