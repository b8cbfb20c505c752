/*
 * Declares the requests sent to the download host: a version manifest plus streamed file
 * downloads.
 */
package com.solberel.snaildrawing.api

import com.solberel.snaildrawing.model.Version
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadService {
    /**
     * 获取版本信息接口
     */
    @GET("version/version.json")
    suspend fun version(): Response<Version>

    @GET
    @Streaming
    suspend fun downloadApp(@Url apkUrl: String): Response<ResponseBody>

    @GET
    @Streaming
    suspend fun downloadImage(@Url imageUrl: String): Response<ResponseBody>
}
