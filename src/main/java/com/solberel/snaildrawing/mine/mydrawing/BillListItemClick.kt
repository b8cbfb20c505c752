/*
 * Card click action that URL-encodes a bill's position and prompt as UTF-8 and hands both to the
 * preview navigation callback.
 */
package com.solberel.snaildrawing.mine.mydrawing

import com.solberel.snaildrawing.model.Bill

import java.net.URLEncoder

internal class BillListItemClick(
    private val bill: Bill,
    private val toImagePreviewScreen: (String?, String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A bill with a null or empty position does nothing on click.
        if (!bill.position.isNullOrEmpty()) {
            val position = URLEncoder.encode(bill.position, "UTF-8")
            val prompt = URLEncoder.encode(bill.prompt, "UTF-8")
            toImagePreviewScreen(position, prompt)
        }
    }
}
