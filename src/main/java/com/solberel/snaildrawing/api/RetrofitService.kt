/*
 * Builds two Gson-backed Retrofit clients, one on the API address and one on the download address.
 * Each exposes a lazily created interface instance, which callers reach through api or imageApi.
 */
package com.solberel.snaildrawing.api

import com.solberel.snaildrawing.common.Constants
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit服务单例对象
 * 
 * 负责配置和创建Retrofit实例，用于应用程序中的网络请求。
 * 基于Retrofit框架，使用Gson进行数据转换，配置基础URL和转换器。
 * 
 * 配置说明：
 * - 业务接口与下载接口分别使用各自的基础URL
 * - 使用GsonConverterFactory进行JSON数据转换
 * - 通过懒加载方式初始化API接口实例
 * 
 * 使用方法：
 * val api = RetrofitService.api
 * api.[某接口方法]()
 */
object RetrofitService {

    /**
     * Retrofit实例对象
     * 
     * 配置了以下属性：
     * - baseUrl: 业务接口基础地址
     * - converterFactory: GsonConverterFactory（用于JSON数据转换）
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(Constants.API_ADDRESS)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * API服务接口的懒加载实例
     * 
     * 使用by lazy实现懒加载，只有在首次访问时才会创建
     * ApiService接口的实现实例
     */
    val api: ApiService by lazy {
        // The service is created on first access to api and reused afterwards.
        retrofit.create(ApiService::class.java)
    }

    /**
     * Each client is separate, so the relative paths in DownloadService resolve against
     * OSS_ADDRESS, never API_ADDRESS.
     */
    private val retrofitDownload = Retrofit.Builder()
        .baseUrl(Constants.OSS_ADDRESS)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * The name imageApi aside, this instance also serves the version and APK download calls.
     */
    val imageApi: DownloadService by lazy {
        retrofitDownload.create(DownloadService::class.java)
    }
}
