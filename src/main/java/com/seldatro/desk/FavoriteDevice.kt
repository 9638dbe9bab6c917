/*
 * A saved device: display name, ID and an optional plain-text password.
 */
package com.seldatro.desk

data class FavoriteDevice(
    val name: String,
    val deviceId: String,
    val password: String = ""
)
