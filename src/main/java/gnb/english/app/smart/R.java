package gnb.english.app.smart;

public final class R {
    private R() {}

    public static final class anim {
        public static int alpha_down_anim=0x7f01000c;
        public static int alpha_up_anim=0x7f01000d;
        public static int dialog_enter_anim=0x7f01001a;
        public static int dialog_exit_anim=0x7f01001b;
        public static int dropdown_anim=0x7f01001c;
        public static int progress_rotate_anim=0x7f01001e;
        public static int riseup_anim=0x7f01001f;

        private anim() {}
    }

    public static final class attr {
        public static int textStroke=0x7f0300fe;
        public static int textStrokeColor=0x7f0300ff;
        public static int textStrokeWidth=0x7f030100;

        private attr() {}
    }

    public static final class color {
        public static int chapter_list_bg=0x7f050029;
        public static int chapter_list_font=0x7f05002a;
        public static int green_bg_color=0x7f05003e;
        public static int seekbar_bg=0x7f05005d;
        public static int seekbar_progress=0x7f05005e;
        public static int seekbar_sec_progress=0x7f05005f;
        public static int thema_color=0x7f050066;
        public static int white=0x7f050069;

        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin=0x7f060051;
        public static int activity_vertical_margin=0x7f060052;

        private dimen() {}
    }

    public static final class drawable {
        public static int backgroundpatten=0x7f07004f;
        public static int bar=0x7f070050;
        public static int bg_intro=0x7f070051;
        public static int bg_patten=0x7f070052;
        public static int border_ui=0x7f070053;
        public static int btn_back=0x7f070054;
        public static int btn_cancel=0x7f070055;
        public static int btn_cancel_off=0x7f070056;
        public static int btn_cancel_on=0x7f070057;
        public static int btn_carrot=0x7f070058;
        public static int btn_check=0x7f070059;
        public static int btn_check_off=0x7f07005a;
        public static int btn_check_on=0x7f07005b;
        public static int btn_customer=0x7f070060;
        public static int btn_del_off=0x7f070061;
        public static int btn_del_on=0x7f070062;
        public static int btn_delete=0x7f070063;
        public static int btn_dialogue=0x7f070064;
        public static int btn_listening=0x7f070065;
        public static int btn_listenup=0x7f070066;
        public static int btn_login=0x7f070067;
        public static int btn_next=0x7f070068;
        public static int btn_pause=0x7f070069;
        public static int btn_pause_m=0x7f07006a;
        public static int btn_play=0x7f07006b;
        public static int btn_play_m=0x7f07006c;
        public static int btn_prev=0x7f07006d;
        public static int btn_purple=0x7f07006e;
        public static int btn_purple_off_color=0x7f07006f;
        public static int btn_purple_on_color=0x7f070070;
        public static int btn_reading=0x7f070075;
        public static int btn_refresh=0x7f070076;
        public static int btn_roleplay=0x7f070077;
        public static int btn_serial=0x7f070078;
        public static int btn_setting=0x7f070079;
        public static int btn_setting_item=0x7f07007a;
        public static int btn_stop=0x7f07007b;
        public static int btn_study=0x7f07007c;
        public static int btn_theme=0x7f07007d;
        public static int btn_thought_unit=0x7f07007e;
        public static int btn_voca=0x7f07007f;
        public static int btn_vocarace=0x7f070080;
        public static int c_6=0x7f070081;
        public static int chapter_list_font=0x7f070082;
        public static int chapter_list_selector=0x7f070083;
        public static int count_bg=0x7f070097;
        public static int dark_green_color=0x7f070098;
        public static int download=0x7f070099;
        public static int download_0=0x7f07009a;
        public static int download_100=0x7f07009b;
        public static int download_x=0x7f07009c;
        public static int edittext_custom=0x7f07009d;
        public static int green_bg_color=0x7f0700a0;
        public static int green_off_color=0x7f0700a1;
        public static int green_on_color=0x7f0700a2;
        public static int grey_color=0x7f0700a3;
        public static int icn_lns=0x7f0700a4;
        public static int icn_mic=0x7f0700a5;
        public static int icn_setting_min=0x7f0700a6;
        public static int icn_speaker=0x7f0700a7;
        public static int icon=0x7f0700a8;
        public static int icon_excmark=0x7f0700a9;
        public static int icon_input1=0x7f0700aa;
        public static int icon_input2=0x7f0700ab;
        public static int icon_logo=0x7f0700ac;
        public static int img_book_blank=0x7f0700ad;
        public static int img_carrot_1=0x7f0700ae;
        public static int img_carrot_2=0x7f0700af;
        public static int img_carrot_3=0x7f0700b0;
        public static int img_carrot_4=0x7f0700b1;
        public static int img_carrot_5=0x7f0700b2;
        public static int img_carrot_6=0x7f0700b3;
        public static int img_dialogue=0x7f0700b4;
        public static int img_dialogue_on=0x7f0700b5;
        public static int img_empty_books=0x7f0700b6;
        public static int img_gray_circle=0x7f0700b7;
        public static int img_listening=0x7f0700b8;
        public static int img_listening_on=0x7f0700b9;
        public static int img_loading=0x7f0700ba;
        public static int img_logo=0x7f0700bb;
        public static int img_main_cs_off=0x7f0700bc;
        public static int img_main_cs_on=0x7f0700bd;
        public static int img_main_logo=0x7f0700be;
        public static int img_main_lu_off=0x7f0700bf;
        public static int img_main_lu_on=0x7f0700c0;
        public static int img_main_set_off=0x7f0700c1;
        public static int img_main_set_on=0x7f0700c2;
        public static int img_main_sm_off=0x7f0700c3;
        public static int img_main_sm_on=0x7f0700c4;
        public static int img_main_sn_off=0x7f0700c5;
        public static int img_main_sn_on=0x7f0700c6;
        public static int img_main_voca_off=0x7f0700c7;
        public static int img_main_voca_on=0x7f0700c8;
        public static int img_mic_1=0x7f0700c9;
        public static int img_mic_2=0x7f0700ca;
        public static int img_mic_3=0x7f0700cb;
        public static int img_mic_4=0x7f0700cc;
        public static int img_mic_5=0x7f0700cd;
        public static int img_mic_6=0x7f0700ce;
        public static int img_mic_n1=0x7f0700cf;
        public static int img_mic_n1_m=0x7f0700d0;
        public static int img_mic_n2=0x7f0700d1;
        public static int img_mic_n3=0x7f0700d2;
        public static int img_mic_n4=0x7f0700d3;
        public static int img_mic_n5=0x7f0700d4;
        public static int img_mic_n6=0x7f0700d5;
        public static int img_mic_nn1=0x7f0700d6;
        public static int img_mic_nn2=0x7f0700d7;
        public static int img_mic_nn3=0x7f0700d8;
        public static int img_mic_nn4=0x7f0700d9;
        public static int img_mic_nn5=0x7f0700da;
        public static int img_mic_nn6=0x7f0700db;
        public static int img_mode_carrot_1=0x7f0700dc;
        public static int img_mode_carrot_2=0x7f0700dd;
        public static int img_mode_carrot_3=0x7f0700de;
        public static int img_mode_carrot_4=0x7f0700df;
        public static int img_mode_carrot_5=0x7f0700e0;
        public static int img_mode_sprout_1=0x7f0700e1;
        public static int img_mode_sprout_2=0x7f0700e2;
        public static int img_mode_sprout_3=0x7f0700e3;
        public static int img_mode_sprout_4=0x7f0700e4;
        public static int img_mode_sprout_5=0x7f0700e5;
        public static int img_orange_circle=0x7f0700e6;
        public static int img_reading=0x7f0700e7;
        public static int img_reading_on=0x7f0700e8;
        public static int img_role=0x7f0700e9;
        public static int img_role_play=0x7f0700ea;
        public static int img_role_play_on=0x7f0700eb;
        public static int img_serial_notice=0x7f0700ec;
        public static int img_spk=0x7f0700ed;
        public static int img_spk_n1_m=0x7f0700ee;
        public static int img_sprout_1=0x7f0700ef;
        public static int img_sprout_2=0x7f0700f0;
        public static int img_sprout_3=0x7f0700f1;
        public static int img_sprout_4=0x7f0700f2;
        public static int img_sprout_5=0x7f0700f3;
        public static int img_sprout_6=0x7f0700f4;
        public static int img_thought_unit=0x7f0700f5;
        public static int img_thought_unit_on=0x7f0700f6;
        public static int img_thumb=0x7f0700f7;
        public static int img_timer_a_8=0x7f0700f8;
        public static int img_tutorial_dl=0x7f0700f9;
        public static int img_tutorial_dl_portrait=0x7f0700fa;
        public static int img_tutorial_rp=0x7f0700fb;
        public static int img_tutorial_rp_portrait=0x7f0700fc;
        public static int img_tutorial_tu=0x7f0700fd;
        public static int img_tutorial_tu_portrait=0x7f0700fe;
        public static int img_voca=0x7f0700ff;
        public static int img_voca_on=0x7f070100;
        public static int img_warn=0x7f070101;
        public static int intro_logo=0x7f070102;
        public static int light_grey_color=0x7f070103;
        public static int log_bg_color=0x7f070104;
        public static int log_edit_focus_off=0x7f070105;
        public static int log_edit_focus_on=0x7f070106;
        public static int logid_off=0x7f070107;
        public static int logid_on=0x7f070108;
        public static int logpw_off=0x7f070109;
        public static int logpw_on=0x7f07010a;
        public static int mainbottom_layout=0x7f07010b;
        public static int noti=0x7f07010c;
        public static int noti_grey=0x7f07010d;
        public static int pattern_1=0x7f07011a;
        public static int pattern_10=0x7f07011b;
        public static int pattern_11=0x7f07011c;
        public static int pattern_2=0x7f07011d;
        public static int pattern_3=0x7f07011e;
        public static int pattern_4=0x7f07011f;
        public static int pattern_5=0x7f070120;
        public static int pattern_6=0x7f070121;
        public static int pattern_7=0x7f070122;
        public static int pattern_8=0x7f070123;
        public static int pattern_9=0x7f070124;
        public static int radix_icon=0x7f070125;
        public static int seekbar_custom=0x7f070126;
        public static int seekbarcolors=0x7f070127;
        public static int shadow=0x7f070128;
        public static int simy_fixed=0x7f070129;
        public static int speaker=0x7f07012a;
        public static int thema_color=0x7f07012c;
        public static int thumb_progress=0x7f07012d;
        public static int top_layout=0x7f070130;
        public static int topmenu_set_off=0x7f070131;
        public static int topmenu_set_on=0x7f070132;
        public static int topmenu_setmenu_anlog=0x7f070133;
        public static int topmenu_setmenu_dwn=0x7f070134;
        public static int topmenu_setmenu_log=0x7f070135;
        public static int topmenu_setmenu_set=0x7f070136;
        public static int topmenu_setmenu_subbook=0x7f070137;
        public static int translucent=0x7f070138;
        public static int txt_excellent=0x7f070139;
        public static int txt_excellent_m=0x7f07013a;
        public static int txt_good=0x7f07013b;
        public static int txt_good_m=0x7f07013c;
        public static int txt_great=0x7f07013d;
        public static int txt_great_m=0x7f07013e;
        public static int txt_notbad=0x7f07013f;
        public static int txt_notbad_m=0x7f070140;
        public static int txt_ok=0x7f070141;
        public static int txt_ok_m=0x7f070142;
        public static int txt_tryagain=0x7f070143;
        public static int txt_tryagain_m=0x7f070144;
        public static int use_off=0x7f070145;
        public static int use_on=0x7f070146;
        public static int verticalprogress=0x7f070147;
        public static int voca_icon=0x7f070148;
        public static int white_color=0x7f070149;

        private drawable() {}
    }

    public static final class id {
        public static int books_container_layout=0x7f080043;
        public static int books_scroll=0x7f080044;
        public static int bottom_layout=0x7f080046;
        public static int btn_back=0x7f080047;
        public static int btn_cancel=0x7f080048;
        public static int btn_confirm=0x7f080049;
        public static int btn_customer=0x7f08004a;
        public static int btn_delete=0x7f08004b;
        public static int btn_layout=0x7f08004c;
        public static int btn_listen=0x7f08004d;
        public static int btn_media_controller=0x7f08004e;
        public static int btn_next=0x7f08004f;
        public static int btn_no=0x7f080050;
        public static int btn_pause=0x7f080051;
        public static int btn_refresh=0x7f080052;
        public static int btn_registration=0x7f080053;
        public static int btn_serial=0x7f080054;
        public static int btn_setting=0x7f080055;
        public static int btn_study_man=0x7f080056;
        public static int btn_study_manager=0x7f080057;
        public static int btn_study_manager_img=0x7f080058;
        public static int btn_subOption=0x7f080059;
        public static int btn_voca=0x7f08005a;
        public static int btn_yes=0x7f08005b;
        public static int cb_book=0x7f08005d;
        public static int ch_01=0x7f08005f;
        public static int ch_02=0x7f080060;
        public static int ch_03=0x7f080061;
        public static int ch_04=0x7f080062;
        public static int ch_05=0x7f080063;
        public static int ch_06=0x7f080064;
        public static int ch_07=0x7f080065;
        public static int ch_08=0x7f080066;
        public static int ch_09=0x7f080067;
        public static int ch_10=0x7f080068;
        public static int chapter_container_layout=0x7f080069;
        public static int container=0x7f08006e;
        public static int drawer=0x7f080079;
        public static int drawer_layout=0x7f08007a;
        public static int edt_pw=0x7f08007c;
        public static int edt_serial=0x7f08007d;
        public static int engin_init_btn=0x7f08007f;
        public static int id_edt=0x7f08008a;
        public static int id_layout=0x7f08008b;
        public static int img_book=0x7f08008e;
        public static int img_carrot=0x7f08008f;
        public static int img_evaluation=0x7f080090;
        public static int img_logid=0x7f080091;
        public static int img_logpw=0x7f080092;
        public static int img_mic=0x7f080093;
        public static int img_no_books=0x7f080094;
        public static int img_progress=0x7f080095;
        public static int img_role=0x7f080096;
        public static int img_tutorial=0x7f080097;
        public static int iv_icn=0x7f08009a;
        public static int iv_icon=0x7f08009b;
        public static int iv_setting_icon=0x7f08009c;
        public static int iv_txt=0x7f08009d;
        public static int layout_book=0x7f08009e;
        public static int layout_bottom=0x7f08009f;
        public static int layout_bottom_btn=0x7f0800a0;
        public static int layout_bottom_container=0x7f0800a1;
        public static int layout_center=0x7f0800a2;
        public static int layout_content=0x7f0800a3;
        public static int layout_controll_btn=0x7f0800a4;
        public static int layout_controller=0x7f0800a5;
        public static int layout_delete_progress=0x7f0800a6;
        public static int layout_item_seekbar=0x7f0800a7;
        public static int layout_item_setting=0x7f0800a8;
        public static int layout_list=0x7f0800a9;
        public static int layout_mid=0x7f0800aa;
        public static int layout_middle=0x7f0800ab;
        public static int layout_notice=0x7f0800ac;
        public static int layout_part=0x7f0800ad;
        public static int layout_progress=0x7f0800ae;
        public static int layout_refresh=0x7f0800af;
        public static int layout_subOpt=0x7f0800b0;
        public static int layout_subscript=0x7f0800b1;
        public static int layout_top=0x7f0800b2;
        public static int layout_user_info=0x7f0800b3;
        public static int layout_video=0x7f0800b4;
        public static int layout_webview=0x7f0800b5;
        public static int linear_tu=0x7f0800b9;
        public static int ll_loading=0x7f0800bc;
        public static int ll_logid=0x7f0800bd;
        public static int ll_logpw=0x7f0800be;
        public static int ll_setting=0x7f0800bf;
        public static int ll_settingList=0x7f0800c0;
        public static int ll_settingListAlphaLayout=0x7f0800c1;
        public static int login_btn=0x7f0800c2;
        public static int lv_booklist=0x7f0800c3;
        public static int lv_line=0x7f0800c4;
        public static int lv_settingListView=0x7f0800c5;
        public static int lv_settinglist=0x7f0800c6;
        public static int lv_subscript=0x7f0800c7;
        public static int mainLayout=0x7f0800c8;
        public static int margin_bottom=0x7f0800c9;
        public static int margin_top=0x7f0800ca;
        public static int middle_layout=0x7f0800cd;
        public static int pb_logo=0x7f0800d8;
        public static int pw_edt=0x7f0800db;
        public static int pw_layout=0x7f0800dc;
        public static int radio_14=0x7f0800de;
        public static int radio_15=0x7f0800df;
        public static int radiogroup_age=0x7f0800e0;
        public static int rl_turuler=0x7f0800e3;
        public static int sb_duration=0x7f0800e4;
        public static int scroll_content=0x7f0800e9;
        public static int seekbar_mediacontroller=0x7f0800f4;
        public static int serial_layout=0x7f0800f6;
        public static int surfaceVideoContainer=0x7f080104;
        public static int sv_provision=0x7f080105;
        public static int toolbar=0x7f08011c;
        public static int top_layout=0x7f08011f;
        public static int top_right=0x7f080120;
        public static int tv_chapter=0x7f080121;
        public static int tv_subscript=0x7f080122;
        public static int txv_book_name=0x7f080123;
        public static int txv_book_title=0x7f080124;
        public static int txv_booktitle=0x7f080125;
        public static int txv_count=0x7f080126;
        public static int txv_id=0x7f080127;
        public static int txv_loading=0x7f080128;
        public static int txv_message=0x7f080129;
        public static int txv_notice=0x7f08012a;
        public static int txv_part_title=0x7f08012b;
        public static int txv_progress=0x7f08012c;
        public static int txv_provision=0x7f08012d;
        public static int txv_rp_count=0x7f08012e;
        public static int txv_score=0x7f08012f;
        public static int txv_setting_title=0x7f080130;
        public static int txv_status=0x7f080131;
        public static int txv_title=0x7f080132;
        public static int txv_tu_count=0x7f080133;
        public static int txv_version=0x7f080134;
        public static int user_cam_txv=0x7f080139;
        public static int user_name_txv=0x7f08013a;
        public static int video_container=0x7f08013b;
        public static int vp_tutorial=0x7f080141;
        public static int vv_Video=0x7f080142;
        public static int webview_csc=0x7f080143;

        private id() {}
    }

    public static final class layout {
        public static int activity_book_manage=0x7f0b001c;
        public static int activity_csc=0x7f0b001d;
        public static int activity_engine_setting=0x7f0b001e;
        public static int activity_intro=0x7f0b001f;
        public static int activity_loading=0x7f0b0020;
        public static int activity_loading_intro=0x7f0b0021;
        public static int activity_login=0x7f0b0022;
        public static int activity_main=0x7f0b0023;
        public static int activity_modeselect=0x7f0b0024;
        public static int activity_newstudymedia=0x7f0b0025;
        public static int activity_provision=0x7f0b0026;
        public static int activity_serial_input=0x7f0b0027;
        public static int activity_serial_reg=0x7f0b0028;
        public static int activity_setting=0x7f0b0029;
        public static int activity_studytu=0x7f0b002a;
        public static int chapter_layout=0x7f0b002b;
        public static int fragment_tutorial=0x7f0b002d;
        public static int frame_mediacontroller=0x7f0b002e;
        public static int item_manage_book_list=0x7f0b002f;
        public static int item_manage_book_part=0x7f0b0030;
        public static int item_setting_list=0x7f0b0031;
        public static int item_setting_seekbar=0x7f0b0032;
        public static int item_settinglist=0x7f0b0033;
        public static int item_subscript=0x7f0b0034;
        public static int progress_custom=0x7f0b003b;

        private layout() {}
    }

    public static final class raw {
        public static int accept=0x7f0c0000;
        public static int engine=0x7f0c0001;
        public static int engine_version=0x7f0c0002;
        public static int engine_version_tmp=0x7f0c0003;
        public static int intro=0x7f0c0005;
        public static int provision=0x7f0c0006;
        public static int reject=0x7f0c0007;

        private raw() {}
    }

    public static final class string {
        public static int app_name=0x7f0d001c;
        public static int blank=0x7f0d001d;
        public static int default_web_client_id=0x7f0d0030;
        public static int firebase_database_url=0x7f0d0031;
        public static int gcm_defaultSenderId=0x7f0d0032;
        public static int google_api_key=0x7f0d0033;
        public static int google_app_id=0x7f0d0034;
        public static int google_crash_reporting_api_key=0x7f0d0035;
        public static int google_storage_bucket=0x7f0d0036;
        public static int login_notice=0x7f0d0037;
        public static int project_id=0x7f0d0038;

        private string() {}
    }

    public static final class style {
        public static int AppTheme=0x7f0e0005;
        public static int DialogNoAnimation=0x7f0e00a2;
        public static int DialogTheme=0x7f0e00a3;
        public static int MyDialog=0x7f0e00a4;
        public static int NoDoubleTouch=0x7f0e00a5;
        public static int ProgressTheme=0x7f0e00b0;
        public static int ToolbarColoredBackArrow=0x7f0e0119;

        private style() {}
    }

    public static final class styleable {
        public static int CustomTextView_textStroke=0;
        public static int CustomTextView_textStrokeColor=1;
        public static int CustomTextView_textStrokeWidth=2;
        public static int[] CustomTextView={
            0x7f0300fe, 0x7f0300ff, 0x7f030100
        };

        private styleable() {}
    }

}
