/*
 * Holds fixed pieces of composable UI for the main screens: hard-coded Arabic labels, icons and
 * the app logo, each stored as a lambda property. The object creates each property once, on first
 * access, and none captures outside state, so the same instance can be reused on every
 * recomposition. The receiver type of each lambda limits where it fits. Plain lambdas go into
 * general slots, `LazyItemScope` ones go directly into a lazy list item, and `RowScope` ones match
 * the content slot of a Material3 button.
 */
package com.seldatro.desk

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Static composable content (labels, icons, logo) shared by the MainActivity screens.
 */
object `ComposableSingletons$MainActivityKt` {

    internal val lambda_1: @Composable () -> Unit = {
        // App title
        Text("ريموت باد", fontWeight = FontWeight.Bold)
    }

    /**
     * The logo passes a null content description, so accessibility services skip it. Padding comes
     * before size, so the image gets a 38dp box after a 14dp start gap, 52dp wide in all. Swapping
     * the two modifiers would squeeze the image into 24dp inside a 38dp box.
     */
    internal val lambda_2: @Composable () -> Unit = {
        Image(
            painterResource(R.drawable.xstreamdesk_logo),
            null,
            Modifier.padding(start = 14.dp).size(38.dp),
        )
    }

    /**
     * Unlike the field icons further down, this icon has a spoken description, because nothing
     * else in the slot names the action.
     */
    internal val lambda_3: @Composable () -> Unit = {
        // "Reconnect"
        Icon(Icons.Filled.Refresh, "إعادة الاتصال")
    }

    /**
     * Two texts sit 6dp apart and are centred across the item width. The heading colour comes from
     * `Navy`, referenced unqualified from the same package.
     */
    internal val lambda_4: @Composable LazyItemScope.() -> Unit = {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // "Control your computer from your phone"
            Text("تحكم بالكمبيوتر من هاتفك", color = Navy, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            // "Encrypted, secure connection using the computer ID and the session password."
            Text(
                "اتصال مشفر وآمن باستخدام معرف الكمبيوتر وكلمة مرور الجلسة.",
                color = Color(0xFF5D7280),
            )
        }
    }

    /**
     * Label and leading icon for the computer ID field; the password field below follows the same
     * pattern.
     */
    internal val lambda_5: @Composable () -> Unit = {
        // "Computer ID"
        Text("معرف الكمبيوتر")
    }

    /**
     * The null description marks this icon as decoration, since the field label already says what
     * is entered.
     */
    internal val lambda_6: @Composable () -> Unit = {
        Icon(Icons.Filled.Computer, null)
    }

    internal val lambda_7: @Composable () -> Unit = {
        // "Session password"
        Text("كلمة مرور الجلسة")
    }

    internal val lambda_8: @Composable () -> Unit = {
        Icon(Icons.Filled.Lock, null)
    }

    /**
     * This note is set at 13sp in a muted colour, smaller than the heading item above.
     */
    internal val lambda_9: @Composable LazyItemScope.() -> Unit = {
        // "The password can be saved with the favourite device and stays encrypted by Android's protection."
        Text(
            "يمكن حفظ كلمة المرور مع الجهاز المفضل، وتبقى مشفرة بحماية نظام أندرويد.",
            color = Color(0xFF607D8B),
            fontSize = 13.sp,
        )
    }

    /**
     * `lambda_21` has the same "Close" text but is a separate instance, so each can be changed
     * without affecting the other.
     */
    internal val lambda_10: @Composable RowScope.() -> Unit = {
        // "Close"
        Text("إغلاق")
    }

    internal val lambda_11: @Composable () -> Unit = {
        // "Favourite devices"
        Text("الأجهزة المفضلة")
    }

    /**
     * Delete is the only icon tinted with `Danger`.
     */
    internal val lambda_12: @Composable () -> Unit = {
        // "Delete"
        Icon(Icons.Outlined.Delete, "حذف", tint = Danger)
    }

    internal val lambda_13: @Composable RowScope.() -> Unit = {
        // "Save"
        Text("حفظ")
    }

    internal val lambda_14: @Composable RowScope.() -> Unit = {
        // "Cancel"
        Text("إلغاء")
    }

    internal val lambda_15: @Composable () -> Unit = {
        // "Save device"
        Text("حفظ الجهاز")
    }

    internal val lambda_16: @Composable () -> Unit = {
        // "Device name"
        Text("اسم الجهاز")
    }

    internal val lambda_17: @Composable () -> Unit = {
        // "Select screen"
        Icon(Icons.Filled.Computer, "اختيار الشاشة", tint = Color.White)
    }

    /**
     * `lambda_20` uses the same Build icon with the opposite description, so the two tool states
     * differ only in spoken text.
     */
    internal val lambda_18: @Composable () -> Unit = {
        // "Hide tools"
        Icon(Icons.Filled.Build, "إخفاء الأدوات", tint = Color.White)
    }

    /**
     * This icon uses its own fixed tint, while the other toolbar icons here are white.
     */
    internal val lambda_19: @Composable () -> Unit = {
        // "End session"
        Icon(Icons.Filled.PowerSettingsNew, "إنهاء الجلسة", tint = Color(0xFFFF8A80))
    }

    internal val lambda_20: @Composable () -> Unit = {
        // "Show tools"
        Icon(Icons.Filled.Build, "إظهار الأدوات", tint = Color.White)
    }

    internal val lambda_21: @Composable RowScope.() -> Unit = {
        // "Close"
        Text("إغلاق")
    }

    internal val lambda_22: @Composable () -> Unit = {
        // "Select screen"
        Text("اختيار الشاشة")
    }

    internal val lambda_23: @Composable RowScope.() -> Unit = {
        // "Send text"
        Text("إرسال النص")
    }

    internal val lambda_24: @Composable RowScope.() -> Unit = {
        // "Cancel"
        Text("إلغاء")
    }

    internal val lambda_25: @Composable () -> Unit = {
        // "Type on the computer"
        Text("الكتابة على الكمبيوتر")
    }

    internal val lambda_26: @Composable () -> Unit = {
        // "Type the text here"
        Text("اكتب النص هنا")
    }

    internal val lambda_27: @Composable RowScope.() -> Unit = {
        // "Enter"
        Text("إدخال")
    }

    /**
     * Tab and Esc keep their Latin key names, unlike every other label in this object.
     */
    internal val lambda_28: @Composable RowScope.() -> Unit = {
        Text("Tab")
    }

    internal val lambda_29: @Composable RowScope.() -> Unit = {
        Text("Esc")
    }
}
