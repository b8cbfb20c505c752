/*
 * Holds the square gallery's paged image stream and two loading flags. Each flag is a private
 * MutableStateFlow that is exposed only as a read-only StateFlow.
 */
package com.solberel.snaildrawing.square

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.solberel.snaildrawing.common.Common
import com.solberel.snaildrawing.model.SquareImage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Its state lives as long as the ViewModel, so paging and flags survive screen recomposition.
 */
class SquareViewModel : ViewModel() {

    /**
     * cachedIn keeps loaded pages across collectors for the life of this ViewModel; a refresh
     * makes a new SquarePagingSource.
     */
    val squarePageFlow: Flow<PagingData<SquareImage>> = Pager(
        config = PagingConfig(pageSize = 50),
        pagingSourceFactory = { SquarePagingSource() },
    ).flow.cachedIn(viewModelScope)

    /**
     * Starts true, so the loader shows before the first page arrives; only updateSquareLoading
     * changes it.
     */
    private val _isSquareLoading = MutableStateFlow(true)

    /**
     * Starts false; saveImage is the only code that changes it.
     */
    private val _isImageDownloading = MutableStateFlow(false)

    /**
     * A read-only view, so collectors can watch the flag but only this class can set it.
     */
    fun isSquareLoading(): StateFlow<Boolean> = _isSquareLoading.asStateFlow()

    /**
     * The caller decides when loading ends, because nothing in this class clears the flag by
     * itself.
     */
    fun updateSquareLoading(isShow: Boolean) {
        _isSquareLoading.value = isShow
    }

    /**
     * Lets the screen show progress while saveImage runs.
     */
    fun isImageDownloading(): StateFlow<Boolean> = _isImageDownloading.asStateFlow()

    suspend fun saveImage(context: Context, imageUrl: String) {
        // The flag stays true until the download call returns, because this function suspends for
        // the whole download.
        _isImageDownloading.value = true
        Common.downloadAndSaveImage(context, imageUrl)
        _isImageDownloading.value = false
    }
}
