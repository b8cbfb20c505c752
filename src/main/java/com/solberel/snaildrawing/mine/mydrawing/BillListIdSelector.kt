package com.solberel.snaildrawing.mine.mydrawing

import com.solberel.snaildrawing.model.Bill

/**
 * Returns each bill's id, typed Any to fit a paging item key.
 */
internal object BillListIdSelector : (Bill) -> Any {
    override fun invoke(bill: Bill): Any {
        return bill.id
    }
}
