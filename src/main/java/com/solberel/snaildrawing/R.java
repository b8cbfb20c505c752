package com.solberel.snaildrawing;

public final class R {
    private R() {}
    public static final class mipmap {
        private mipmap() {}
        public static int snail_logo = 2131230720;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;
        public static int file_paths = 2131492866;
    }
    public static final class color {
        private color() {}
        public static int black = 2130837506;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;
        public static int white = 2130837518;
    }
    public static final class drawable {
        private drawable() {}
        public static int ai_drawing_icon = 2130968577;
        public static int ai_drawing_icon2 = 2130968578;
        public static int ai_drawing_icon_selected = 2130968579;
        public static int alipay_logo = 2130968580;
        public static int alipay_recommend = 2130968581;
        public static int answer = 2130968582;
        public static int balance_icon = 2130968583;
        public static int baseline_verified_24 = 2130968584;
        public static int bg16 = 2130968585;
        public static int cancel_account_icon = 2130968586;
        public static int common_question_icon = 2130968587;
        public static int current_version_icon = 2130968588;
        public static int default_avatar = 2130968589;
        public static int empty_default = 2130968590;
        public static int feedback_icon = 2130968591;
        public static int generating_default = 2130968592;
        public static int image_loading = 2130968599;
        public static int login_ai = 2130968600;
        public static int login_background = 2130968601;
        public static int mine_background = 2130968602;
        public static int more_setting_icon = 2130968603;
        public static int my_drawing_icon = 2130968604;
        public static int no_data = 2130968605;
        public static int privacy_policy_icon = 2130968619;
        public static int question = 2130968620;
        public static int recharge_record_icon = 2130968621;
        public static int rights_management_icon = 2130968622;
        public static int test = 2130968623;
        public static int user_agreement_icon = 2130968624;
    }
    public static final class string {
        private string() {}
        public static int ai_drawing_name = 2131296256;
        public static int app_name = 2131296258;
        public static int login_empty_tip = 2131296273;
        public static int login_or_register = 2131296274;
        public static int mine_name = 2131296331;
        public static int mobile_tip = 2131296332;
        public static int register = 2131296339;
        public static int square_name = 2131296341;
        public static int verify_code_button_countdown = 2131296348;
        public static int verify_code_button_default = 2131296349;
        public static int verify_code_tip = 2131296350;
    }
    public static final class style {
        private style() {}
        public static int Theme_SnailDrawing = 2131361800;
    }
}
