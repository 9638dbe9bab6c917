/*
 * Checks ProtocolCodec from outside: a session key derived from a password and context bytes must
 * come out the same each time, a sealed payload must open only with the same key and associated
 * data, and each input record must start with a type byte followed by its fields in big-endian
 * order.
 */
package com.seldatro.desk

import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ProtocolCodecTest {
    private val key = ProtocolCodec.deriveSessionKey("secret", "XStreamDesk|v2|123456789|s1".toByteArray())
    private val associated = "XStreamDesk|v2|s1|input".toByteArray()

    @Test
    fun sealedPayloadOpensWithTheSameKeyAndAssociatedData() {
        assertEquals(32, key.size)
        assertArrayEquals(key, ProtocolCodec.deriveSessionKey("secret", "XStreamDesk|v2|123456789|s1".toByteArray()))
        val sealed = ProtocolCodec.encrypt("hello".toByteArray(), key, associated)
        // A sealed payload is 12 bytes, then as many bytes as the plaintext, then 16 more, so
        // sealing "hello" gives 12 + 5 + 16 = 33 bytes.
        assertEquals(12 + 5 + 16, sealed.size)
        assertEquals("hello", String(ProtocolCodec.decrypt(sealed, key, associated)))
    }

    @Test
    fun wrongKeyChangedAssociatedDataOrFlippedByteIsRefused() {
        val sealed = ProtocolCodec.encrypt("hello".toByteArray(), key, associated)
        val otherKey = ProtocolCodec.deriveSessionKey("secret", "XStreamDesk|v2|123456789|s2".toByteArray())
        // Index 15 falls in the five bytes after the first 12, so only one bit of the sealed
        // "hello" changes, and decrypt must still refuse it.
        val flipped = sealed.copyOf().also { it[15] = (it[15].toInt() xor 1).toByte() }
        assertThrows(GeneralSecurityException::class.java) { ProtocolCodec.decrypt(sealed, otherKey, associated) }
        assertThrows(GeneralSecurityException::class.java) { ProtocolCodec.decrypt(sealed, key, "XStreamDesk|v2|s1|frame".toByteArray()) }
        assertThrows(GeneralSecurityException::class.java) { ProtocolCodec.decrypt(flipped, key, associated) }
    }

    @Test
    fun inputRecordsAreATypeByteThenTheirFields() {
        assertArrayEquals(ByteBuffer.allocate(9).put(1).putFloat(1.5f).putFloat(-2f).array(), ProtocolCodec.mouseMoveRelative(1.5f, -2f))
        assertArrayEquals(byteArrayOf(2, 1, 0), ProtocolCodec.mouseButton(right = true, down = false))
        // -120 written as a big-endian four-byte int is FF FF FF 88, which Kotlin's signed bytes
        // show as -1, -1, -1, -120.
        assertArrayEquals(byteArrayOf(3, -1, -1, -1, -120), ProtocolCodec.wheel(-120))
        assertArrayEquals(byteArrayOf(4, 0, 0, 0, 13, 1), ProtocolCodec.key(13, true))
        assertArrayEquals(byteArrayOf(5) + "نص".toByteArray(), ProtocolCodec.text("نص"))
    }
}
