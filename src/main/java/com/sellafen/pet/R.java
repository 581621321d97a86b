package com.sellafen.pet;

@SuppressWarnings("ALL")
public final class R {
    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int drag_shadow = 2131034199;

        public static int hungry_red = 2131034206;

        public static int purple_500 = 2131034840;

        public static int purple_700 = 2131034841;

        public static int thirst_blue = 2131034854;

        public static int wechat_green = 2131034857;

        public static int white = 2131034858;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int bg_gradient = 2131165305;

        public static int bg_home = 2131165306;

        public static int bg_home_floor = 2131165307;

        public static int bg_home_light = 2131165308;

        public static int bg_home_scene = 2131165309;

        public static int bg_home_warm = 2131165310;

        public static int btn_feed_small = 2131165315;

        public static int btn_play_small = 2131165316;

        public static int btn_primary = 2131165317;

        public static int btn_secondary = 2131165322;

        public static int btn_stroke_small = 2131165323;

        public static int circle_step_active = 2131165324;

        public static int circle_step_completed = 2131165325;

        public static int circle_step_inactive = 2131165326;

        public static int circle_white_bg = 2131165327;

        public static int furniture_dog_bed = 2131165333;

        public static int furniture_food_bowl = 2131165334;

        public static int furniture_sofa = 2131165335;

        public static int furniture_table = 2131165336;

        public static int furniture_toy = 2131165337;

        public static int furniture_water_bowl = 2131165338;

        public static int ic_bubble_hungry = 2131165340;

        public static int ic_bubble_sick = 2131165341;

        public static int ic_clean = 2131165342;

        public static int ic_coin = 2131165345;

        public static int ic_default_avatar = 2131165346;

        public static int ic_dog_placeholder = 2131165347;

        public static int ic_dog_shiba = 2131165348;

        public static int ic_happiness = 2131165349;

        public static int ic_health = 2131165350;

        public static int ic_hunger = 2131165351;

        public static int ic_launcher_foreground = 2131165353;

        public static int ic_success = 2131165362;

        public static int progress_happiness = 2131165434;

        public static int progress_health = 2131165435;

        public static int progress_hunger = 2131165436;

        public static int shape_body_shape = 2131165437;

        public static int shape_bottom_bar = 2131165438;

        public static int shape_coin_bg = 2131165439;

        public static int shape_edittext = 2131165440;

        public static int shape_indicator_active = 2131165441;

        public static int shape_indicator_inactive = 2131165442;

        public static int shape_status_card = 2131165443;
    }

    public static final class id {

        private id() {
        }

        public static int bottom_status_bar = 2131230814;

        public static int btn_continue = 2131230819;

        public static int btn_finish = 2131230820;

        public static int btn_next = 2131230821;

        public static int btn_wechat_login = 2131230822;

        public static int et_pet_name = 2131230903;

        public static int fl_background = 2131230918;

        public static int fl_dogs_container = 2131230919;

        public static int fl_furniture = 2131230920;

        public static int iv_breed_icon = 2131230956;

        public static int iv_bubble = 2131230957;

        public static int iv_dog = 2131230958;

        public static int iv_dog1_bed = 2131230959;

        public static int iv_dog1_food = 2131230960;

        public static int iv_dog1_water = 2131230961;

        public static int iv_dog2_bed = 2131230962;

        public static int iv_dog2_food = 2131230963;

        public static int iv_dog2_water = 2131230964;

        public static int iv_dog3_bed = 2131230965;

        public static int iv_dog3_food = 2131230966;

        public static int iv_dog3_water = 2131230967;

        public static int iv_pet_avatar = 2131230968;

        public static int iv_selected_breed = 2131230969;

        public static int layout_step2 = 2131230974;

        public static int layout_step3 = 2131230975;

        public static int ll_coin = 2131230984;

        public static int ll_pet_avatars = 2131230985;

        public static int progress_bar = 2131231085;

        public static int rv_breeds = 2131231098;

        public static int scroll_step1 = 2131231108;

        public static int spine_dog = 2131231154;

        public static int top_bar = 2131231213;

        public static int tv_body_shape = 2131231223;

        public static int tv_bottom_cleanliness = 2131231224;

        public static int tv_bottom_happiness = 2131231225;

        public static int tv_bottom_health = 2131231226;

        public static int tv_bottom_hunger = 2131231227;

        public static int tv_breed_desc = 2131231228;

        public static int tv_breed_name = 2131231229;

        public static int tv_coin = 2131231230;

        public static int tv_current_pets = 2131231231;

        public static int tv_status = 2131231232;

        public static int tv_step1 = 2131231233;

        public static int tv_step2 = 2131231234;

        public static int tv_step3 = 2131231235;

        public static int view_indicator = 2131231242;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_adopt = 2131427356;

        public static int activity_login = 2131427357;

        public static int activity_main = 2131427358;

        public static int item_breed = 2131427375;

        public static int item_dog_in_home = 2131427376;

        public static int item_pet_small = 2131427377;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131623964;

        public static int login_protocol = 2131623984;

        public static int wechat_login = 2131624096;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_PetApp = 2131690088;
    }
}
