/*
 * Long-press handler that ignores the press offset and passes the bill's raw, unencoded position
 * to the save callback.
 */
package com.solberel.snaildrawing.mine.mydrawing

import androidx.compose.ui.geometry.Offset

import com.solberel.snaildrawing.model.Bill

internal class BillListSaveTapHandler(
    private val onSaveImageClick: (String?) -> Unit,
    private val bill: Bill,
) : (Offset) -> Unit {
    override fun invoke(it: Offset) {
        onSaveImageClick(bill.position)
    }
}
