package com.seldatro.desk

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameDecoderTest {
    private fun frame(width: Int, height: Int, top: Int, rows: Int, keyframe: Boolean, rgb: Int): ByteArray {
        val image = BufferedImage(width, rows, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until rows) for (x in 0 until width) image.setRGB(x, y, rgb)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return ByteBuffer.allocate(17).putInt(width).putInt(height).putInt(top).putInt(rows).put(if (keyframe) 1 else 0).array() + png
    }

    @Test
    fun keyframesAndRegionsDecodeToTheirSizesAndPixels() {
        val key = FrameDecoder.decode(frame(64, 48, 0, 48, true, 0x1565C0))
        assertEquals(listOf(64, 48, 0, 48, true), listOf(key.fullWidth, key.fullHeight, key.y, key.regionHeight, key.keyframe))
        assertEquals(listOf(64, 48, 0xFF1565C0.toInt()), listOf(key.bitmap.width, key.bitmap.height, key.bitmap.getPixel(10, 10)))
        val region = FrameDecoder.decode(frame(64, 48, 16, 8, false, 0xFFFFFF))
        assertEquals(listOf(64, 48, 16, 8, false), listOf(region.fullWidth, region.fullHeight, region.y, region.regionHeight, region.keyframe))
        assertEquals(listOf(64, 8, -1), listOf(region.bitmap.width, region.bitmap.height, region.bitmap.getPixel(3, 3)))
    }

    @Test
    fun shortOrUnreadableBytesAreRefused() {
        assertThrows(IllegalArgumentException::class.java) { FrameDecoder.decode(ByteArray(17)) }
        assertThrows(IllegalArgumentException::class.java) { FrameDecoder.decode(frame(4, 4, 0, 4, true, 0).copyOf(30)) }
    }
}
