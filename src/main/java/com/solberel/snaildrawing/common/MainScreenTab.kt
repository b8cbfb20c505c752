/*
 * Defines the main screen's three tabs, each pairing a string id with an outlined icon and a
 * Chinese label. The values() call returns them in the order they are declared here.
 */
package com.solberel.snaildrawing.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Wallpaper
import androidx.compose.ui.graphics.vector.ImageVector

enum class MainScreenTab(val id: String, val icon: ImageVector, val label: String) {
    Square("square", Icons.Outlined.Collections, "广场"),
    AiDrawing("aiDrawing", Icons.Outlined.Wallpaper, "AI作图"),
    Mine("mine", Icons.Outlined.Person, "我的")
}
