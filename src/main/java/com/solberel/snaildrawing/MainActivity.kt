/*
 * Starts the app. It installs a process-wide uncaught-exception handler, switches to edge-to-edge
 * layout and shows MainScreen inside SnailDrawingTheme. It then starts a lifecycle-bound coroutine
 * that wires DataStoreService to this activity's data store and keeps GlobalCustomer in step with
 * the saved login. The UI is set before that coroutine starts and does not wait for stored
 * preferences to load.
 */
package com.solberel.snaildrawing

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import com.solberel.snaildrawing.common.GlobalExceptionHandler
import com.solberel.snaildrawing.data.DataStoreService
import com.solberel.snaildrawing.model.GlobalCustomer
import com.solberel.snaildrawing.ui.theme.SnailDrawingTheme
import kotlinx.coroutines.launch

/**
 * 应用主Activity，应用程序的入口点
 * 
 * 该Activity负责初始化应用程序的核心组件，设置全局异常处理器，
 * 并设置Compose UI。
 * 
 * 主要功能：
 * - 设置全局异常处理器，捕获应用中的未处理异常
 * - 配置边缘到边缘的显示模式
 * - 通过setContent()设置Compose UI
 * - 初始化DataStore并根据保存的用户信息初始化全局客户信息
 * 
 * 技术要点：
 * - 继承ComponentActivity，现代Android应用的基础Activity类
 * - 使用Compose UI框架构建用户界面
 * - 集成异常处理机制，确保应用稳定性
 * - 支持边缘到边缘显示，提供更沉浸的用户体验
 *
 * @see com.solberel.snaildrawing.common.GlobalExceptionHandler 全局异常处理器
 */
class MainActivity : ComponentActivity() {
    /**
     * Activity创建时调用的生命周期方法
     * 
     * 执行以下初始化操作：
     * 1. 设置全局异常处理器
     * 2. 启用边缘到边缘显示模式
     * 3. 设置Compose UI内容
     * 4. 初始化DataStore并观察用户偏好设置
     * 
     * @param savedInstanceState 保存的实例状态，用于Activity重建时恢复状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The preference collect never finishes by itself, so it runs until lifecycleScope is
        // cancelled at destroy. Each emission with a non-empty id re-runs GlobalCustomer.init. An
        // empty id leaves GlobalCustomer untouched rather than clearing it. A non-numeric id or
        // balance makes toInt throw inside the coroutine.
        super.onCreate(savedInstanceState)

        // 设置全局异常处理器，捕获未处理的异常
        Thread.setDefaultUncaughtExceptionHandler(GlobalExceptionHandler())

        // 启用边缘到边缘显示模式，使应用内容延伸至系统栏区域
        enableEdgeToEdge()

        // 设置Compose UI内容
        setContent {
            SnailDrawingTheme {
                // MainScreen is nested inside the theme so every composable under it reads the
                // theme's colours and typography.
                MainScreen()
            }
        }

        // 在协程作用域中初始化DataStore和观察用户偏好设置
        lifecycleScope.launch {
            // 初始化DataStore服务
            DataStoreService.init(this@MainActivity.getDataStore())
            
            // 收集用户偏好设置的数据流
            DataStoreService.userPreferences.collect { preferences ->
                // 检查用户是否已登录
                if (preferences.id.isNotEmpty()) {
                    // 初始化全局客户信息
                    GlobalCustomer.init(
                        newId = preferences.id.toInt(),
                        newMobile = preferences.mobile,
                        newBalance = preferences.balance.toInt(),
                        newAvatar = preferences.avatar,
                        newToken = preferences.token
                    )
                }
            }
        }
    }
}
