/*
 * Holds a token header and a token in one shared, mutable, process-wide object.
 */
package com.solberel.snaildrawing.model

object AuthToken {
    /**
     * Reading either field before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var tokenHeader: String
    lateinit var token: String
}
