package com.brasavo.smarty.sdk;

public final class R {
    private R() {}

    public static final class color {
        public static int smarty_item_bg_even = 2131100724;
        public static int smarty_item_bg_odd = 2131100725;

        private color() {}
    }

    public static final class dimen {
        public static int smarty__dimension__avatar_large_height = 2131166337;
        public static int smarty__dimension__avatar_large_width = 2131166338;
        public static int smarty__dimension__avatar_normal_height = 2131166339;
        public static int smarty__dimension__avatar_normal_width = 2131166340;
        public static int smarty__dimension__avatar_small_height = 2131166341;
        public static int smarty__dimension__avatar_small_width = 2131166342;
        public static int smarty__dimension__dialog__margin_horizontal = 2131166343;
        public static int smarty__dimension__dialog__margin_vertical = 2131166344;
        public static int smarty__dimension__floating_action_button_margin = 2131166345;

        private dimen() {}
    }

    public static final class drawable {
        public static int ic_add_black_24dp = 2131231094;
        public static int ic_add_white_24dp = 2131231095;
        public static int ic_block_32dp = 2131231098;
        public static int ic_clear_32dp = 2131231105;
        public static int ic_done_32dp = 2131231108;
        public static int ic_group_add_black_24dp = 2131231112;
        public static int ic_person_add_black_24dp = 2131231128;
        public static int ic_search_black_24dp = 2131231130;
        public static int smarty_avatar_large_01 = 2131231408;
        public static int smarty_avatar_large_02 = 2131231409;
        public static int smarty_avatar_large_03 = 2131231410;
        public static int smarty_avatar_large_04 = 2131231411;
        public static int smarty_avatar_large_05 = 2131231412;
        public static int smarty_avatar_large_06 = 2131231413;
        public static int smarty_avatar_large_07 = 2131231414;
        public static int smarty_avatar_large_08 = 2131231415;
        public static int smarty_avatar_large_ai = 2131231416;
        public static int smarty_avatar_large_mask = 2131231417;
        public static int smarty_avatar_large_mask_alpha = 2131231418;
        public static int smarty_avatar_large_none = 2131231419;
        public static int smarty_avatar_normal_01 = 2131231420;
        public static int smarty_avatar_normal_02 = 2131231421;
        public static int smarty_avatar_normal_03 = 2131231422;
        public static int smarty_avatar_normal_04 = 2131231423;
        public static int smarty_avatar_normal_05 = 2131231424;
        public static int smarty_avatar_normal_06 = 2131231425;
        public static int smarty_avatar_normal_07 = 2131231426;
        public static int smarty_avatar_normal_08 = 2131231427;
        public static int smarty_avatar_normal_ai = 2131231428;
        public static int smarty_avatar_normal_mask = 2131231429;
        public static int smarty_avatar_normal_mask_alpha = 2131231430;
        public static int smarty_avatar_normal_none = 2131231431;
        public static int smarty_avatar_small_01 = 2131231432;
        public static int smarty_avatar_small_02 = 2131231433;
        public static int smarty_avatar_small_03 = 2131231434;
        public static int smarty_avatar_small_04 = 2131231435;
        public static int smarty_avatar_small_05 = 2131231436;
        public static int smarty_avatar_small_06 = 2131231437;
        public static int smarty_avatar_small_07 = 2131231438;
        public static int smarty_avatar_small_08 = 2131231439;
        public static int smarty_avatar_small_ai = 2131231440;
        public static int smarty_avatar_small_mask = 2131231441;
        public static int smarty_avatar_small_mask_alpha = 2131231442;
        public static int smarty_avatar_small_none = 2131231443;
        public static int smarty_facebook = 2131231444;
        public static int smarty_icon_blocked = 2131231445;
        public static int smarty_icon_friends = 2131231446;
        public static int smarty_icon_search = 2131231447;
        public static int smarty_icon_settings = 2131231448;
        public static int smarty_icon_winner = 2131231449;
        public static int smarty_listview_bg_even = 2131231450;
        public static int smarty_listview_bg_odd = 2131231451;
        public static int smarty_listview_divider = 2131231452;
        public static int smarty_status_large_busy = 2131231453;
        public static int smarty_status_large_mask = 2131231454;
        public static int smarty_status_large_mask_alpha = 2131231455;
        public static int smarty_status_large_offline = 2131231456;
        public static int smarty_status_large_online = 2131231457;
        public static int smarty_status_normal_busy = 2131231458;
        public static int smarty_status_normal_mask = 2131231459;
        public static int smarty_status_normal_mask_alpha = 2131231460;
        public static int smarty_status_normal_offline = 2131231461;
        public static int smarty_status_normal_online = 2131231462;
        public static int smarty_status_small_busy = 2131231463;
        public static int smarty_status_small_mask = 2131231464;
        public static int smarty_status_small_mask_alpha = 2131231465;
        public static int smarty_status_small_offline = 2131231466;
        public static int smarty_status_small_online = 2131231467;

        private drawable() {}
    }

    public static final class id {
        public static int smarty__activity_blocked_users__content = 2131362698;
        public static int smarty__activity_leaderboard__tab = 2131362699;
        public static int smarty__activity_leaderboard__view_pager = 2131362700;
        public static int smarty__activity_players__tab = 2131362701;
        public static int smarty__activity_players__view_pager = 2131362702;
        public static int smarty__activity_user_info__list = 2131362703;
        public static int smarty__activity_user_profile__layout_error = 2131362704;
        public static int smarty__activity_user_profile__layout_user_profile = 2131362705;
        public static int smarty__activity_user_profile__list_user_profile = 2131362706;
        public static int smarty__activity_user_profile__list_user_profile_empty = 2131362707;
        public static int smarty__activity_user_profile__progressbar = 2131362708;
        public static int smarty__activity_user_profile__text_error = 2131362709;
        public static int smarty__dialog_edit_passoword__input_old_password = 2131362710;
        public static int smarty__dialog_edit_password__input_password = 2131362711;
        public static int smarty__dialog_edit_password__input_repeated_password = 2131362712;
        public static int smarty__dialog_edit_text__input_text = 2131362713;
        public static int smarty__dialog_edit_text_and_confirm_with_password__input_password = 2131362714;
        public static int smarty__dialog_edit_text_and_confirm_with_password__input_text = 2131362715;
        public static int smarty__dialog_edit_text_and_confirm_with_password__label_text = 2131362716;
        public static int smarty__dialog_login__input_password = 2131362717;
        public static int smarty__dialog_login__input_user_name = 2131362718;
        public static int smarty__dialog_select_image__grid = 2131362719;
        public static int smarty__dialog_select_integer__picker = 2131362720;
        public static int smarty__dialog_select_item__list_items = 2131362721;
        public static int smarty__fragment_buddies__layout_buddies = 2131362722;
        public static int smarty__fragment_buddies__layout_error = 2131362723;
        public static int smarty__fragment_buddies__list_buddies = 2131362724;
        public static int smarty__fragment_buddies__list_buddies_empty = 2131362725;
        public static int smarty__fragment_buddies__progress_bar = 2131362726;
        public static int smarty__fragment_buddies__text_error = 2131362727;
        public static int smarty__fragment_leaderboard__layout_error = 2131362728;
        public static int smarty__fragment_leaderboard__layout_result = 2131362729;
        public static int smarty__fragment_leaderboard__list_leaders = 2131362730;
        public static int smarty__fragment_leaderboard__list_leaders_empty = 2131362731;
        public static int smarty__fragment_leaderboard__progressbar = 2131362732;
        public static int smarty__fragment_leaderboard__text_error = 2131362733;
        public static int smarty__fragment_leaderboard_summary__content = 2131362734;
        public static int smarty__fragment_match_history__content = 2131362735;
        public static int smarty__fragment_match_making__button_cancel = 2131362736;
        public static int smarty__fragment_match_making__button_play = 2131362737;
        public static int smarty__fragment_match_making__layout_error = 2131362738;
        public static int smarty__fragment_match_making__list_players = 2131362739;
        public static int smarty__fragment_match_making__progress_bar = 2131362740;
        public static int smarty__fragment_match_making__text_error = 2131362741;
        public static int smarty__fragment_user_search = 2131362742;
        public static int smarty__fragment_user_search__content = 2131362743;
        public static int smarty__list_item_activity_indicator__text = 2131362744;
        public static int smarty__list_item_avatar__image = 2131362745;
        public static int smarty__list_item_avatar__text = 2131362746;
        public static int smarty__list_item_avatar_with_status__image = 2131362747;
        public static int smarty__list_item_avatar_with_status__status = 2131362748;
        public static int smarty__list_item_avatar_with_status__text = 2131362749;
        public static int smarty__list_item_buddy__avatar = 2131362750;
        public static int smarty__list_item_buddy__status = 2131362751;
        public static int smarty__list_item_buddy__text_name = 2131362752;
        public static int smarty__list_item_buddy__text_status = 2131362753;
        public static int smarty__list_item_button2__button = 2131362754;
        public static int smarty__list_item_image_with_text_with_subtext__button = 2131362755;
        public static int smarty__list_item_image_with_text_with_subtext__image = 2131362756;
        public static int smarty__list_item_image_with_text_with_subtext__subtext = 2131362757;
        public static int smarty__list_item_image_with_text_with_subtext__text = 2131362758;
        public static int smarty__list_item_leader__image_avatar = 2131362759;
        public static int smarty__list_item_leader__text_name = 2131362760;
        public static int smarty__list_item_leader__text_rank = 2131362761;
        public static int smarty__list_item_leader__text_score = 2131362762;
        public static int smarty__list_item_match__container_players = 2131362763;
        public static int smarty__list_item_match__text_date = 2131362764;
        public static int smarty__list_item_match__text_duration = 2131362765;
        public static int smarty__list_item_match_player__image_avatar = 2131362766;
        public static int smarty__list_item_match_player__image_winner_flag = 2131362767;
        public static int smarty__list_item_match_player__text_display_name = 2131362768;
        public static int smarty__list_item_match_player__text_score = 2131362769;
        public static int smarty__list_item_text_with_subtext__subtext = 2131362770;
        public static int smarty__list_item_text_with_subtext__text = 2131362771;
        public static int smarty__list_item_user_info__avatar = 2131362772;
        public static int smarty__list_item_user_info__status = 2131362773;
        public static int smarty__list_item_user_info__text_name = 2131362774;
        public static int smarty__list_item_user_info__text_status = 2131362775;
        public static int smarty__match_making_menu__action_invite_buddy = 2131362776;
        public static int smarty__players_menu__action_blocked_buddies = 2131362777;
        public static int smarty__view_avatar__image_avatar = 2131362778;
        public static int smarty__view_avatar__image_status = 2131362779;

        private id() {}
    }

    public static final class layout {
        public static int smarty_activity_blocked_users = 2131558671;
        public static int smarty_activity_leaderboard = 2131558672;
        public static int smarty_activity_match_history = 2131558673;
        public static int smarty_activity_players = 2131558674;
        public static int smarty_activity_user_info = 2131558675;
        public static int smarty_activity_user_profile = 2131558676;
        public static int smarty_dialog_content_view = 2131558677;
        public static int smarty_dialog_edit_password = 2131558678;
        public static int smarty_dialog_edit_text = 2131558679;
        public static int smarty_dialog_edit_text_and_confirm_with_password = 2131558680;
        public static int smarty_dialog_login = 2131558681;
        public static int smarty_dialog_select_image = 2131558682;
        public static int smarty_dialog_select_integer = 2131558683;
        public static int smarty_dialog_select_item = 2131558684;
        public static int smarty_fragment_buddies = 2131558685;
        public static int smarty_fragment_leaderboard_summary = 2131558686;
        public static int smarty_fragment_match_making = 2131558687;
        public static int smarty_fragment_request_result = 2131558688;
        public static int smarty_fragment_user_search = 2131558689;
        public static int smarty_list_item_activity_indicator = 2131558690;
        public static int smarty_list_item_avatar = 2131558691;
        public static int smarty_list_item_avatar_with_status = 2131558692;
        public static int smarty_list_item_buddy = 2131558693;
        public static int smarty_list_item_button2 = 2131558694;
        public static int smarty_list_item_horizontal_line = 2131558695;
        public static int smarty_list_item_image_with_text_with_subtext = 2131558696;
        public static int smarty_list_item_leader = 2131558697;
        public static int smarty_list_item_match = 2131558698;
        public static int smarty_list_item_match_player = 2131558699;
        public static int smarty_list_item_text_with_subtext = 2131558700;
        public static int smarty_list_item_user_info = 2131558701;
        public static int smarty_view_avatar = 2131558702;

        private layout() {}
    }

    public static final class menu {
        public static int smarty__match_making__menu = 2131689474;
        public static int smarty__players__menu = 2131689475;

        private menu() {}
    }

    public static final class string {
        public static int smarty__buddies__text_no_blocked_users = 2131952214;
        public static int smarty__buddies__text_no_buddies = 2131952215;
        public static int smarty__buddies__text_status_offline = 2131952216;
        public static int smarty__buddies__text_status_online = 2131952217;
        public static int smarty__common__dialog__button_cancel = 2131952218;
        public static int smarty__common__dialog__button_clear = 2131952219;
        public static int smarty__common__dialog__button_ok = 2131952220;
        public static int smarty__common__dialog__button_play = 2131952221;
        public static int smarty__common__dialog__button_start = 2131952222;
        public static int smarty__common__dialog__button_try_again = 2131952223;
        public static int smarty__common__dialog__text_error_occurred = 2131952224;
        public static int smarty__common__dialog__text_sending = 2131952225;
        public static int smarty__common__dialog__title_error = 2131952226;
        public static int smarty__common__text_abbreviation_second = 2131952227;
        public static int smarty__common__text_abbreviation_second_short = 2131952228;
        public static int smarty__common__text_buddy_add = 2131952229;
        public static int smarty__common__text_buddy_remove = 2131952230;
        public static int smarty__common__text_confirm_with_password = 2131952231;
        public static int smarty__common__text_connect = 2131952232;
        public static int smarty__common__text_connected = 2131952233;
        public static int smarty__common__text_disconnect = 2131952234;
        public static int smarty__common__text_disconnected = 2131952235;
        public static int smarty__common__text_no_results = 2131952236;
        public static int smarty__common__text_no_results_short = 2131952237;
        public static int smarty__common__text_not_selected = 2131952238;
        public static int smarty__common__text_user_block = 2131952239;
        public static int smarty__common__text_user_unblock = 2131952240;
        public static int smarty__edit_password__text_error_passwords_doesnt_match = 2131952241;
        public static int smarty__edit_password__text_old_password = 2131952242;
        public static int smarty__edit_password__text_password = 2131952243;
        public static int smarty__edit_password__text_repeat_password = 2131952244;
        public static int smarty__error_msg__authentication_error_api_version_obsolete = 2131952245;
        public static int smarty__error_msg__authentication_error_user_name_or_password_is_incorrect = 2131952246;
        public static int smarty__error_msg__connection_error = 2131952247;
        public static int smarty__error_msg__disconnected = 2131952248;
        public static int smarty__error_msg__facebook_account_already_connected = 2131952249;
        public static int smarty__error_msg__internal_error = 2131952250;
        public static int smarty__error_msg__invalid_request_data = 2131952251;
        public static int smarty__error_msg__leaderboard_unknown = 2131952252;
        public static int smarty__error_msg__server_error = 2131952253;
        public static int smarty__error_msg__smartfox_error = 2131952254;
        public static int smarty__error_msg__user_email_already_in_use = 2131952255;
        public static int smarty__error_msg__user_name_already_taken = 2131952256;
        public static int smarty__error_msg__user_name_wrong_format = 2131952257;
        public static int smarty__error_msg__user_old_password_is_invalid = 2131952258;
        public static int smarty__error_msg__user_profile_variable_unknown = 2131952259;
        public static int smarty__error_msg__user_profile_variable_wrong_value_type = 2131952260;
        public static int smarty__error_msg__validation_error_empty_value_not_allowed = 2131952261;
        public static int smarty__error_msg__validation_error_invalid_email_format = 2131952262;
        public static int smarty__error_msg__validation_error_value_out_of_set = 2131952263;
        public static int smarty__error_msg__validation_error_value_too_short = 2131952264;
        public static int smarty__error_msg__validation_error_value_wrong_length = 2131952265;
        public static int smarty__facebook__name = 2131952266;
        public static int smarty__leaderboard__text_monthly = 2131952267;
        public static int smarty__leaderboard__text_overall = 2131952268;
        public static int smarty__leaderboard__text_rank_top = 2131952269;
        public static int smarty__leaderboard__text_weekly = 2131952270;
        public static int smarty__login__text_title = 2131952271;
        public static int smarty__match_history__text_duration = 2131952272;
        public static int smarty__match_history__text_title = 2131952273;
        public static int smarty__match_making__menu_invite_buddy = 2131952274;
        public static int smarty__match_making__text_random_player = 2131952275;
        public static int smarty__match_making__text_status_awaiting_other_players = 2131952276;
        public static int smarty__match_making__text_status_connecting = 2131952277;
        public static int smarty__match_making__text_status_game_starting = 2131952278;
        public static int smarty__match_making__text_status_game_starting_countdown = 2131952279;
        public static int smarty__match_making__text_status_searching_players = 2131952280;
        public static int smarty__match_making__text_title = 2131952281;
        public static int smarty__notification__action_accept = 2131952282;
        public static int smarty__notification__action_block = 2131952283;
        public static int smarty__notification__content_game_invitation = 2131952284;
        public static int smarty__notification_channel__invitation = 2131952285;
        public static int smarty__players__text_blocked_users = 2131952286;
        public static int smarty__players__text_tab_buddies = 2131952287;
        public static int smarty__players__text_tab_search = 2131952288;
        public static int smarty__players__text_title = 2131952289;
        public static int smarty__players__text_title_pick_player = 2131952290;
        public static int smarty__user_info__title = 2131952291;
        public static int smarty__user_profile__button_already_have_another_account = 2131952292;
        public static int smarty__user_profile__button_delete_account = 2131952293;
        public static int smarty__user_profile__text_avatar = 2131952294;
        public static int smarty__user_profile__text_city = 2131952295;
        public static int smarty__user_profile__text_country = 2131952296;
        public static int smarty__user_profile__text_country_unknown = 2131952297;
        public static int smarty__user_profile__text_delete_account_confirmation = 2131952298;
        public static int smarty__user_profile__text_display_name = 2131952299;
        public static int smarty__user_profile__text_email = 2131952300;
        public static int smarty__user_profile__text_gender = 2131952301;
        public static int smarty__user_profile__text_gender_female = 2131952302;
        public static int smarty__user_profile__text_gender_male = 2131952303;
        public static int smarty__user_profile__text_gender_other = 2131952304;
        public static int smarty__user_profile__text_password = 2131952305;
        public static int smarty__user_profile__text_title = 2131952306;
        public static int smarty__user_profile__text_user_name = 2131952307;
        public static int smarty__user_profile__text_year_of_birth = 2131952308;
        public static int smarty__user_search__search_hint = 2131952309;

        private string() {}
    }

    public static final class style {
        public static int Smarty_Theme = 2132017687;

        private style() {}
    }
}
