/*
 * Single shared holder for one customer's fields, readable anywhere but changed only through init
 * and clear because every setter is private. init overwrites all five fields in one call, and
 * clear puts them back to their starting values.
 */
package com.solberel.snaildrawing.model

object GlobalCustomer {
    var id: Int? = null
        private set
    var mobile: String? = null
        private set
    var balance = 0
        private set
    var avatar: String? = null
        private set
    /**
     * Token and balance are non-null, so clear resets them to an empty string and zero instead of
     * null.
     */
    var token = ""
        private set

    fun init(
        newId: Int,
        newMobile: String,
        newBalance: Int,
        newAvatar: String,
        newToken: String
    ) {
        id = newId
        mobile = newMobile
        balance = newBalance
        avatar = newAvatar
        token = newToken
    }

    fun clear() {
        id = null
        mobile = null
        balance = 0
        avatar = null
        token = ""

    }

}
