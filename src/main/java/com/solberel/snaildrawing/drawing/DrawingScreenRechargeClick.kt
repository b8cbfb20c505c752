/*
 * Recharge click handler that hides the keyboard, then shows a short toast and opens login for a
 * null customer id, or navigates to recharge for any other id.
 */
package com.solberel.snaildrawing.drawing

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.solberel.snaildrawing.common.Common
import com.solberel.snaildrawing.model.GlobalCustomer

internal class DrawingScreenRechargeClick(
    private val context: Context,
    private val toLoginScreen: () -> Unit,
    private val onNavRecharge: () -> Unit,
    private val customer: State<GlobalCustomer>
): () -> Unit {
    override fun invoke() {
        Common.hideKeyboard(context as Activity)
        // The id is read once into a local, so the check and both branches use the same snapshot
        // of the State.
        val customerId = customer.value.id
        if(customerId == null){
            Toast.makeText(context,"请先登录",Toast.LENGTH_SHORT).show()
            toLoginScreen()
        }else{
            onNavRecharge()
        }
    }

}
