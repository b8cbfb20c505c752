package com.solberel.snaildrawing.common

/**
 * The backend and file host addresses are read once, when this class loads, from the JVM system
 * properties snail.api.address and snail.oss.address, with the addresses below as defaults; the
 * agreement pages follow OSS_ADDRESS. The other members are const vals and are inlined where they
 * are used, so changing one means recompiling its users.
 */
class Constants {
    companion object {
        /**
         * The trailing slash keeps the last segment when relative paths are resolved against this
         * base, so a setting must end with one too.
         */
        val API_ADDRESS: String = System.getProperty("snail.api.address") ?: "https://api.sample-studio.example/"
        val OSS_ADDRESS: String = System.getProperty("snail.oss.address") ?: "https://image.sample-studio.example/"
        const val MAP_URL = "https://image.sample-studio.example/html/map.html"
        const val MAP_TEST_URL = "https://image.sample-studio.example/html/MapTest.html"
        val PRIVACY_POLICY_URL = OSS_ADDRESS + "html/privacy_policy.html"
        val USER_AGREEMENT_URL = OSS_ADDRESS + "html/user_agreement.html"
        /**
         * Every tag starts with "snail_", so one prefix filter catches all of them.
         */
        const val CONSTANTS = "snail_Constants"
        const val MAIN_ACTIVITY_LOG = "snail_main_activity"
        const val GLOBAL_EXCEPTION_HANDLER_LOG = "snail_GlobalExceptionHandler"
        const val IMAGE_PREVIEW_LOG = "snail_image_preview"
        const val LOGIN_LOG = "snail_login"
        const val MINE_LOG = "snail_mine"
        const val MY_DRAWING_LOG = "snail_my_drawing"
        const val DRAWING_LOG = "snail_drawing"
        const val PHOTO_POSITION_LOG = "snail_photo_position"
        const val PHOTO_POSITION_PREDICT_LOG = "snail_photo_position_predict"
        const val RECHARGE_LOG = "snail_recharge"
        const val RECHARGE_RECORD_LOG = "snail_recharge_record"
        const val SQUARE_LOG = "snail_square"
        const val FEEDBACK_LOG = "snail_feedback"
        const val MORE_SETTING_LOG = "snail_more_setting"
        const val COMMON_QUESTION_LOG = "snail_common_question"
    }
}
