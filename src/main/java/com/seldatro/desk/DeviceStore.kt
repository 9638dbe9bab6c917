/*
 * Keeps a list of favorite devices and a random device key in app-private shared preferences.
 * Favorites are stored as a JSON array, and each password is encrypted with AES-GCM under a key
 * held in the Android keystore. favorites() decrypts and filters the stored entries. saveFavorite
 * and removeFavorite both rebuild the whole list from favorites() and write it back. Parse and
 * cipher failures turn into empty values rather than exceptions.
 */
package com.seldatro.desk

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import java.security.SecureRandom
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONArray
import org.json.JSONObject

class DeviceStore(context: Context) {
    private val preferences = context.getSharedPreferences("xstreamdesk", Context.MODE_PRIVATE)

    /**
     * Corrupt JSON yields an empty list. Entries without a valid ID are skipped, and duplicate IDs
     * keep their first occurrence. At most 100 entries are returned, and a password that fails to
     * decrypt comes back as "".
     */
    fun favorites(): List<FavoriteDevice> = runCatching {
        val values = JSONArray(preferences.getString("favorites", "[]"))
        (0 until values.length()).mapNotNull { index ->
            val item = values.optJSONObject(index) ?: return@mapNotNull null
            val id = item.optString("deviceId").trim()
            // The trimmed ID must be exactly nine digits: "123456789" is kept, while "12345678" or
            // "12345678a" are dropped.
            if (!id.matches(Regex("^\\d{9}$"))) return@mapNotNull null
            FavoriteDevice(
                name = item.optString("name").trim().ifBlank { id },
                deviceId = id,
                password = decrypt(item.optString("protectedPassword"))
            )
        }.distinctBy { it.deviceId }.take(100)
    }.getOrDefault(emptyList())

    fun saveFavorite(favorite: FavoriteDevice): Boolean {
        val deviceId = favorite.deviceId.trim()
        if (!deviceId.matches(Regex("^\\d{9}$"))) return false
        val existing = favorites().firstOrNull { it.deviceId == deviceId }
        // A blank password keeps the stored one, so re-saving a favorite without a password does
        // not erase it.
        val password = favorite.password.ifBlank { existing?.password.orEmpty() }
        val items = favorites().filterNot { it.deviceId == deviceId }.toMutableList()
        // The saved entry moves to the front, so take(100) drops from the tail. With 100 stored
        // favorites and a new ID, the list reaches 101 entries and the last one is lost.
        items.add(0, FavoriteDevice(favorite.name.trim().ifBlank { deviceId }, deviceId, password))
        return saveFavorites(items.take(100))
    }

    private fun saveFavorites(items: List<FavoriteDevice>): Boolean {
        val values = JSONArray()
        items.forEach { favorite ->
            values.put(
                JSONObject()
                    .put("name", favorite.name)
                    .put("deviceId", favorite.deviceId)
                    .put("protectedPassword", encrypt(favorite.password))
            )
        }
        // commit() writes synchronously and returns whether the write succeeded, which becomes the
        // Boolean result.
        return preferences.edit().putString("favorites", values.toString()).commit()
    }

    /**
     * Matches the ID exactly as given; when nothing matches, the unchanged list is rewritten.
     */
    fun removeFavorite(deviceId: String): Boolean = saveFavorites(
        favorites().filterNot { it.deviceId == deviceId }
    )

    /**
     * Created on first read from 48 random bytes, which give 64 URL-safe Base64 characters without
     * padding. It is stored with apply() and returned from preferences on later reads.
     */
    val deviceKey: String
        get() = preferences.getString("device_key", null)?.takeIf { it.isNotBlank() } ?: run {
            val bytes = ByteArray(48)
            SecureRandom().nextBytes(bytes)
            Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP).also {
                preferences.edit().putString("device_key", it).apply()
            }
        }

    private fun encrypt(plainText: String): String {
        if (plainText.isBlank()) return ""
        return runCatching {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, encryptionKey())
            val encrypted = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
            // The IV chosen by the cipher is placed before the ciphertext, so decrypt can split it
            // off again.
            Base64.encodeToString(cipher.iv + encrypted, Base64.NO_WRAP)
        }.getOrDefault("")
    }

    private fun decrypt(protectedText: String): String {
        if (protectedText.isBlank()) return ""
        return runCatching {
            val payload = Base64.decode(protectedText, Base64.NO_WRAP)
            // A payload too short to hold an IV fails here, and runCatching turns that into "".
            require(payload.size > GCM_IV_SIZE)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(
                Cipher.DECRYPT_MODE,
                encryptionKey(),
                GCMParameterSpec(128, payload.copyOfRange(0, GCM_IV_SIZE))
            )
            // doFinal checks the 128-bit authentication tag, so altered data or the wrong key
            // throws and yields "".
            String(cipher.doFinal(payload.copyOfRange(GCM_IV_SIZE, payload.size)), Charsets.UTF_8)
        }.getOrDefault("")
    }

    /**
     * Reuses the key under KEY_ALIAS if present; otherwise it generates an AES key limited to GCM
     * with no padding.
     */
    private fun encryptionKey(): SecretKey {
        val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (store.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val specification = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build()
        generator.init(specification)
        return generator.generateKey()
    }

    private companion object {
        const val KEY_ALIAS = "xstreamdesk_favorites"
        /**
         * The IV length in bytes used to split stored payloads.
         */
        const val GCM_IV_SIZE = 12
    }
}
