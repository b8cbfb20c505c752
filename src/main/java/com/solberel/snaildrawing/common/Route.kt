/*
 * Names each destination. The id field holds its PascalCase route string, which can differ from
 * the constant name: MORES_SETTING maps to "MoreSetting".
 */
package com.solberel.snaildrawing.common

enum class Route(val id: String) {
    LOGIN("Login"),
    MINE_MENU("MineMenu"),
    RECHARGE("Recharge"),
    PHOTO_POSITION("PhotoPosition"),
    PHOTO_POSITION_PREDICT("PhotoPositionPredict"),
    MY_DRAWING("MyDrawing"),
    IMAGE_PREVIEW("ImagePreview"),
    RECHARGE_RECORD("RechargeRecord"),
    FEEDBACK("Feedback"),
    COMMON_QUESTION("CommonQuestion"),
    CURRENT_VERSION("CurrentVersion"),
    MORES_SETTING("MoreSetting"),
    USER_AGREEMENT_AND_PRIVACY_POLICY("UserAgreementAndPrivacyPolicy")
}
