/*
 * Tap handler that ignores the tap offset and opens the preview with the bill's position and
 * prompt, each URL-encoded as UTF-8.
 */
package com.solberel.snaildrawing.mine.mydrawing

import androidx.compose.ui.geometry.Offset

import com.solberel.snaildrawing.model.Bill

import java.net.URLEncoder

internal class BillListPreviewTapHandler(
    private val toImagePreviewScreen: (String?, String?) -> Unit,
    private val bill: Bill,
) : (Offset) -> Unit {
    override fun invoke(it: Offset) {
        // Unlike BillListItemClick, no empty-position check is made here.
        val position = URLEncoder.encode(bill.position, "UTF-8")
        val prompt = URLEncoder.encode(bill.prompt, "UTF-8")
        toImagePreviewScreen(position, prompt)
    }
}
