package com.seldatro.desk

import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Session keys, payload encryption and the input records sent to the computer. A record is one
 * type byte followed by its fields, big-endian.
 */
object ProtocolCodec {
    const val MOUSE_MOVE: Byte = 1
    const val MOUSE_BUTTON: Byte = 2
    const val WHEEL: Byte = 3
    const val KEY: Byte = 4
    const val TEXT: Byte = 5
    private const val IV_SIZE = 12
    private val random = SecureRandom()

    /** PBKDF2 with HMAC-SHA256 over the password, salted with [context]: a 32-byte key. */
    fun deriveSessionKey(password: String, context: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), context, 100_000, 256)).encoded

    /** AES-GCM: a random 12-byte IV, then the ciphertext with its 128-bit tag. */
    fun encrypt(data: ByteArray, key: ByteArray, associatedData: ByteArray): ByteArray {
        val iv = ByteArray(IV_SIZE).also(random::nextBytes)
        return iv + cipher(Cipher.ENCRYPT_MODE, key, iv, associatedData).doFinal(data)
    }

    /** Throws when the key, the data or the associated data is not the one encrypted with. */
    fun decrypt(data: ByteArray, key: ByteArray, associatedData: ByteArray): ByteArray {
        require(data.size > IV_SIZE) { "payload too short" }
        return cipher(Cipher.DECRYPT_MODE, key, data.copyOfRange(0, IV_SIZE), associatedData)
            .doFinal(data, IV_SIZE, data.size - IV_SIZE)
    }

    private fun cipher(mode: Int, key: ByteArray, iv: ByteArray, associatedData: ByteArray) =
        Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
            updateAAD(associatedData)
        }

    fun mouseMoveRelative(dx: Float, dy: Float): ByteArray =
        ByteBuffer.allocate(9).put(MOUSE_MOVE).putFloat(dx).putFloat(dy).array()

    fun mouseButton(right: Boolean, down: Boolean): ByteArray =
        byteArrayOf(MOUSE_BUTTON, if (right) 1 else 0, if (down) 1 else 0)

    fun wheel(delta: Int): ByteArray = ByteBuffer.allocate(5).put(WHEEL).putInt(delta).array()

    /** [keyCode] is the computer's virtual-key code, such as 13 for Enter. */
    fun key(keyCode: Int, down: Boolean): ByteArray =
        ByteBuffer.allocate(6).put(KEY).putInt(keyCode).put(if (down) 1 else 0).array()

    fun text(value: String): ByteArray = byteArrayOf(TEXT) + value.toByteArray(Charsets.UTF_8)
}
