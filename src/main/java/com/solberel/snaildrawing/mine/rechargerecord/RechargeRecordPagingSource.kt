package com.solberel.snaildrawing.mine.rechargerecord

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.solberel.snaildrawing.api.RetrofitService
import com.solberel.snaildrawing.common.Constants
import com.solberel.snaildrawing.model.RechargeRecord

/**
 * Pages start at 1 and hold up to 50 records. getRefreshKey yields prevKey plus 1 or nextKey minus
 * 1, the key of the page in view.
 */
class RechargeRecordPagingSource(private val token: String): PagingSource<Int, RechargeRecord>() {

    // The refresh key is used for subsequent calls to PagingSource.Load after the initial load.
    override fun getRefreshKey(state: PagingState<Int, RechargeRecord>): Int? {
        // We need to get the previous key (or next key if previous is null) of the page
        // that `anchorPosition` is closest to.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    // This method is used when the display requests more data to be loaded.
    // It takes in a LoadParams object that contains information about what data needs to be loaded,
    // and returns a LoadResult object that contains the loaded data.
    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, RechargeRecord> {
        try {
            // If the key is not null, then use it as the next page number. Otherwise, use 1 as the default value.
            val nextPageNumber = params.key ?: 1

            // Fetch the `RechargeRecord` data from the backend.
            val response = RetrofitService.api.rechargeRecordList(
                token = token,
                pageNum = nextPageNumber,
                pageSize = 50
            )
            if (response.isSuccessful) {
                val body = response.body()
                Log.d(
                    Constants.RECHARGE_RECORD_LOG,
                    "调用rechargeRecordList nextPageNumber = $nextPageNumber 返回: pageNum = ${body?.data?.pageNum}, pageSize = ${body?.data?.pageSize}, total = ${body?.data?.total}, totalPage = ${body?.data?.totalPage}"
                )
                return when {
                    // An HTTP success still fails the page when the body code is not 200 or data
                    // is missing.
                    body?.code != 200 || body?.data == null -> {
                        LoadResult.Error(
                            throwable = Throwable("page loading fail")
                        )
                    }
                    else -> {
                        // Paging stops at totalPage, or past it; otherwise page 2 of 3 asks for page
                        // 3 next. A load that starts at a later page can still reach the ones before.
                        LoadResult.Page(
                            data = body.data.list,
                            prevKey = if (nextPageNumber == 1) null else nextPageNumber - 1,
                            nextKey = if (body.data.pageNum >= body.data.totalPage) null else body.data.pageNum + 1
                        )
                    }
                }
            } else {
                return LoadResult.Error(
                    throwable = Throwable("page loading fail")
                )
            }
        } catch (e: Exception) {
            // Network and parsing exceptions become an Error result instead of escaping load.
            return LoadResult.Error(e)
        }
    }
}
