/*
 * Click handler that hides the keyboard, then opens login when the current customer State has a
 * null id, or otherwise asks DrawingViewModel to create a bill.
 */
package com.solberel.snaildrawing.drawing

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.compose.runtime.State
import com.solberel.snaildrawing.common.Common
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.model.GlobalCustomer

internal class DrawingScreenBillClick(
    private val context: Context,
    private val toLoginScreen: () -> Unit,
    private val drawingViewModel: DrawingViewModel,
    private val customer: State<GlobalCustomer>
): () -> Unit {
    override fun invoke() {
        Log.d(Constants.DRAWING_LOG,"customerId: "+customer.value.id)
        // The context must be an Activity, or this cast throws before the branch runs.
        Common.hideKeyboard(context as Activity)
        if(customer.value.id == null){
            toLoginScreen()
        }else{
            drawingViewModel.billCreate(context)
        }
    }

}
