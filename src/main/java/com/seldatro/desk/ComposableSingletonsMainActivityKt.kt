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

    /**
     * Each lambda is created once in this object, so every recomposition receives the same
     * instance and the slot it fills is not treated as changed.
     */
    internal val appTitle: @Composable () -> Unit = {
        // App title
        Text("ريموت باد", fontWeight = FontWeight.Bold)
    }

    /**
     * A null content description makes screen readers skip the logo. The start padding follows
     * layout direction, so under right-to-left Arabic text it lands on the right edge.
     */
    internal val appLogo: @Composable () -> Unit = {
        Image(
            painterResource(R.drawable.xstreamdesk_logo),
            null,
            Modifier.padding(start = 14.dp).size(38.dp),
        )
    }

    internal val reconnectIcon: @Composable () -> Unit = {
        // "Reconnect"
        Icon(Icons.Filled.Refresh, "إعادة الاتصال")
    }

    /**
     * The LazyItemScope receiver means this can only be used as a lazy list item.
     */
    internal val formHeader: @Composable LazyItemScope.() -> Unit = {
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

    internal val computerIdLabel: @Composable () -> Unit = {
        // "Computer ID"
        Text("معرف الكمبيوتر")
    }

    /**
     * A null description makes this icon decorative, so any meaning must come from nearby text.
     */
    internal val computerIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Computer, null)
    }

    internal val passwordLabel: @Composable () -> Unit = {
        // "Session password"
        Text("كلمة مرور الجلسة")
    }

    internal val lockIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Lock, null)
    }

    internal val passwordNote: @Composable LazyItemScope.() -> Unit = {
        // "The password can be saved with the favourite device and stays encrypted by Android's protection."
        Text(
            "يمكن حفظ كلمة المرور مع الجهاز المفضل، وتبقى مشفرة بحماية نظام أندرويد.",
            color = Color(0xFF607D8B),
            fontSize = 13.sp,
        )
    }

    /**
     * A RowScope receiver fits a button's content slot. This and displaysCloseLabel are separate
     * instances, so editing one label leaves the other unchanged.
     */
    internal val favoritesCloseLabel: @Composable RowScope.() -> Unit = {
        // "Close"
        Text("إغلاق")
    }

    internal val favoritesTitle: @Composable () -> Unit = {
        // "Favourite devices"
        Text("الأجهزة المفضلة")
    }

    /**
     * The icon carries no visible text, so the description is its only spoken label.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        // "Delete"
        Icon(Icons.Outlined.Delete, "حذف", tint = Danger)
    }

    internal val saveLabel: @Composable RowScope.() -> Unit = {
        // "Save"
        Text("حفظ")
    }

    /**
     * This duplicates typingCancelLabel; both must be changed to keep the wording consistent.
     */
    internal val saveCancelLabel: @Composable RowScope.() -> Unit = {
        // "Cancel"
        Text("إلغاء")
    }

    internal val saveDeviceTitle: @Composable () -> Unit = {
        // "Save device"
        Text("حفظ الجهاز")
    }

    internal val deviceNameLabel: @Composable () -> Unit = {
        // "Device name"
        Text("اسم الجهاز")
    }

    internal val selectDisplayIcon: @Composable () -> Unit = {
        // "Select screen"
        Icon(Icons.Filled.Computer, "اختيار الشاشة", tint = Color.White)
    }

    /**
     * hideToolsIcon and showToolsIcon draw the same icon, so only their descriptions tell
     * screen-reader users hide from show.
     */
    internal val hideToolsIcon: @Composable () -> Unit = {
        // "Hide tools"
        Icon(Icons.Filled.Build, "إخفاء الأدوات", tint = Color.White)
    }

    internal val endSessionIcon: @Composable () -> Unit = {
        // "End session"
        Icon(Icons.Filled.PowerSettingsNew, "إنهاء الجلسة", tint = Color(0xFFFF8A80))
    }

    internal val showToolsIcon: @Composable () -> Unit = {
        // "Show tools"
        Icon(Icons.Filled.Build, "إظهار الأدوات", tint = Color.White)
    }

    internal val displaysCloseLabel: @Composable RowScope.() -> Unit = {
        // "Close"
        Text("إغلاق")
    }

    internal val selectDisplayTitle: @Composable () -> Unit = {
        // "Select screen"
        Text("اختيار الشاشة")
    }

    internal val sendTextLabel: @Composable RowScope.() -> Unit = {
        // "Send text"
        Text("إرسال النص")
    }

    internal val typingCancelLabel: @Composable RowScope.() -> Unit = {
        // "Cancel"
        Text("إلغاء")
    }

    internal val typingTitle: @Composable () -> Unit = {
        // "Type on the computer"
        Text("الكتابة على الكمبيوتر")
    }

    internal val typingFieldLabel: @Composable () -> Unit = {
        // "Type the text here"
        Text("اكتب النص هنا")
    }

    internal val enterLabel: @Composable RowScope.() -> Unit = {
        // "Enter"
        Text("إدخال")
    }

    /**
     * This key name and Esc below are shown as-is, not in Arabic.
     */
    internal val tabLabel: @Composable RowScope.() -> Unit = {
        Text("Tab")
    }

    internal val escapeLabel: @Composable RowScope.() -> Unit = {
        Text("Esc")
    }
}
