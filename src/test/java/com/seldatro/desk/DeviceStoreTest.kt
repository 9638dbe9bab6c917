package com.seldatro.desk

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.KeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class DeviceStoreTest {
    @Test
    fun favoritesKeepNineDigitIdsNewestFirstWithEncryptedPasswords() {
        KeyStoreStandIn.install()
        val context = RuntimeEnvironment.getApplication()
        val store = DeviceStore(context)
        assertFalse(store.saveFavorite(FavoriteDevice("Short", "12345", "pw")))
        store.saveFavorite(FavoriteDevice("Office", "111111111", "pw-1"))
        store.saveFavorite(FavoriteDevice("Home", "222222222", "pw-2"))
        // A blank password keeps the stored one; a new save moves the device to the front.
        store.saveFavorite(FavoriteDevice("Office PC", "111111111"))
        val expected = listOf(FavoriteDevice("Office PC", "111111111", "pw-1"), FavoriteDevice("Home", "222222222", "pw-2"))
        assertEquals(expected, DeviceStore(context).favorites())
        val stored = context.getSharedPreferences("xstreamdesk", Context.MODE_PRIVATE).getString("favorites", "")!!
        assertFalse(stored.contains("pw-1"))
        store.removeFavorite("222222222")
        assertEquals(expected.take(1), store.favorites())
    }
}
