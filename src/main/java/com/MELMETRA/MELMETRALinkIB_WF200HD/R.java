package com.MELMETRA.MELMETRALinkIB_WF200HD;

public final class R {
    public static final class anim {
        public static final int mt_delayed_expand_x=0x7f040000;
        public static final int mt_expand_x=0x7f040001;
        public static final int mt_expand_y=0x7f040002;
        public static final int mt_fade_in=0x7f040003;
        public static final int mt_fade_out=0x7f040004;
        public static final int mt_shrink_x=0x7f040005;
        public static final int mt_shrink_y=0x7f040006;
        public static final int mt_slide_in_from_bottom=0x7f040007;
        public static final int mt_slide_in_from_left=0x7f040008;
        public static final int mt_slide_in_from_right=0x7f040009;
        public static final int mt_slide_in_from_top=0x7f04000a;
        public static final int mt_slide_out_to_bottom=0x7f04000b;
        public static final int mt_slide_out_to_left=0x7f04000c;
        public static final int mt_slide_out_to_right=0x7f04000d;
        public static final int mt_slide_out_to_top=0x7f04000e;
        public static final int mt_splash_logo=0x7f04000f;
    }
    public static final class attr {
        public static final int btnbBackground=0x7f01000b;
        public static final int btnbBackgroundColor=0x7f01000c;
        public static final int btnbButtonBackground=0x7f01000d;
        public static final int btnbButtonBgCenter=0x7f01000e;
        public static final int btnbButtonBgLeft=0x7f01000f;
        public static final int btnbButtonBgRight=0x7f010010;
        public static final int btnbButtonHeight=0x7f010011;
        public static final int btnbButtonMargin=0x7f010012;
        public static final int btnbButtonPadding=0x7f010013;
        public static final int btnbButtonWidth=0x7f010014;
        public static final int btnbHeight=0x7f010015;
        public static final int btnbIconPosition=0x7f010016;
        public static final int btnbIcons=0x7f010017;
        public static final int btnbPadding=0x7f010018;
        public static final int btnbPosition=0x7f010019;
        public static final int btnbShadowColor=0x7f01001a;
        public static final int btnbShadowDx=0x7f01001b;
        public static final int btnbShadowDy=0x7f01001c;
        public static final int btnbShadowRadius=0x7f01001d;
        public static final int btnbTextColor=0x7f01001e;
        public static final int btnbTextSize=0x7f01001f;
        public static final int btnbTitles=0x7f010020;
        public static final int btnbType=0x7f010021;
        public static final int btnbWidth=0x7f010022;
        public static final int glryItemHeight=0x7f010003;
        public static final int glryItemWidth=0x7f010004;
        public static final int glryItems=0x7f010005;
        public static final int glrySelection=0x7f010006;
        public static final int glryTextSize=0x7f010007;
        public static final int glryType=0x7f010008;
        /**  ============================================================================ 
             MTFrame 
         ============================================================================ 
         */
        public static final int llayArrowDir=0x7f010000;
        public static final int llayBgColor=0x7f010001;
        public static final int llayBubble=0x7f010002;
        /**  ============================================================================ 
             MTListView 
         ============================================================================ 
         */
        public static final int lstvEmptyBackground=0x7f010009;
        public static final int lstvEmptyText=0x7f01000a;
        public static final int navbLeftIcon=0x7f010023;
        public static final int navbLeftTitle=0x7f010024;
        public static final int navbLeftType=0x7f010025;
        public static final int navbRightIcon=0x7f010026;
        public static final int navbRightTitle=0x7f010027;
        public static final int navbRightType=0x7f010028;
        public static final int navbTitle=0x7f010029;
        public static final int pckrBackground=0x7f01002a;
        public static final int pckrSelector=0x7f01002b;
    }
    public static final class color {
        public static final int mt_ibutn_color=0x7f080000;
    }
    public static final class drawable {
        public static final int default_album=0x7f020000;
        public static final int delete=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int ic_stat_notify=0x7f020003;
        public static final int icon_all=0x7f020004;
        public static final int icon_documents=0x7f020005;
        public static final int icon_logo=0x7f020006;
        public static final int icon_music=0x7f020007;
        public static final int icon_photos=0x7f020008;
        public static final int icon_videos=0x7f020009;
        public static final int list_back=0x7f02000a;
        public static final int list_cell_bg_even=0x7f02000b;
        public static final int list_cell_bg_even_normal=0x7f02000c;
        public static final int list_cell_bg_odd=0x7f02000d;
        public static final int list_cell_bg_odd_normal=0x7f02000e;
        public static final int list_cell_bg_pressed=0x7f02000f;
        public static final int list_directory=0x7f020010;
        public static final int list_documents=0x7f020011;
        public static final int list_music=0x7f020012;
        public static final int list_photos=0x7f020013;
        public static final int list_unknown=0x7f020014;
        public static final int list_videos=0x7f020015;
        public static final int logo_title=0x7f020016;
        public static final int logo_title_gray=0x7f020017;
        public static final int main_bg=0x7f020018;
        public static final int menu_all=0x7f020019;
        public static final int menu_documents=0x7f02001a;
        public static final int menu_local=0x7f02001b;
        public static final int menu_music=0x7f02001c;
        public static final int menu_photos=0x7f02001d;
        public static final int menu_qrconnect=0x7f02001e;
        public static final int menu_settings=0x7f02001f;
        public static final int menu_videos=0x7f020020;
        public static final int mt_016_ball_black=0x7f020021;
        public static final int mt_016_ball_blue=0x7f020022;
        public static final int mt_016_ball_clear=0x7f020023;
        public static final int mt_016_ball_green=0x7f020024;
        public static final int mt_016_ball_red=0x7f020025;
        public static final int mt_016_ball_silver=0x7f020026;
        public static final int mt_016_ball_yellow=0x7f020027;
        public static final int mt_030_ok_gray=0x7f020028;
        public static final int mt_030_ok_white=0x7f020029;
        public static final int mt_030_repeat_all=0x7f02002a;
        public static final int mt_030_repeat_none=0x7f02002b;
        public static final int mt_030_repeat_once=0x7f02002c;
        public static final int mt_030_rewind30=0x7f02002d;
        public static final int mt_030_rewind30_gray=0x7f02002e;
        public static final int mt_030_rewind30_white=0x7f02002f;
        public static final int mt_030_speaker_off=0x7f020030;
        public static final int mt_030_speaker_on=0x7f020031;
        public static final int mt_032_add_folder_white=0x7f020032;
        public static final int mt_032_arrow_left_white=0x7f020033;
        public static final int mt_032_arrow_right_white=0x7f020034;
        public static final int mt_032_camera_white=0x7f020035;
        public static final int mt_032_cancel2_white=0x7f020036;
        public static final int mt_032_cancel_white=0x7f020037;
        public static final int mt_032_check_mark_white=0x7f020038;
        public static final int mt_032_check_mark_white_orange=0x7f020039;
        public static final int mt_032_circle_white=0x7f02003a;
        public static final int mt_032_copy_white=0x7f02003b;
        public static final int mt_032_download_white=0x7f02003c;
        public static final int mt_032_edit_white=0x7f02003d;
        public static final int mt_032_facebook_white=0x7f02003e;
        public static final int mt_032_go_left_white=0x7f02003f;
        public static final int mt_032_grid_white=0x7f020040;
        public static final int mt_032_home_white=0x7f020041;
        public static final int mt_032_list_white=0x7f020042;
        public static final int mt_032_mail_white=0x7f020043;
        public static final int mt_032_menu_white=0x7f020044;
        public static final int mt_032_message_white=0x7f020045;
        public static final int mt_032_move_white=0x7f020046;
        public static final int mt_032_paste_white=0x7f020047;
        public static final int mt_032_reload_white=0x7f020048;
        public static final int mt_032_share_white=0x7f020049;
        public static final int mt_032_trash_white=0x7f02004a;
        public static final int mt_032_twitter_white=0x7f02004b;
        public static final int mt_032_upload_white=0x7f02004c;
        public static final int mt_200_album=0x7f02004d;
        public static final int mt_200_thumbnail=0x7f02004e;
        public static final int mt_barb_add=0x7f02004f;
        public static final int mt_barb_cancel=0x7f020050;
        public static final int mt_barb_checkbox=0x7f020051;
        public static final int mt_barb_list=0x7f020052;
        public static final int mt_barb_location=0x7f020053;
        public static final int mt_barb_menu=0x7f020054;
        public static final int mt_barb_move=0x7f020055;
        public static final int mt_barb_ok=0x7f020056;
        public static final int mt_barb_reload=0x7f020057;
        public static final int mt_barb_search=0x7f020058;
        public static final int mt_barb_settings=0x7f020059;
        public static final int mt_barb_shrink=0x7f02005a;
        public static final int mt_barb_stretch=0x7f02005b;
        public static final int mt_barb_stretch_shrink=0x7f02005c;
        public static final int mt_bg_metallic_holes=0x7f02005d;
        public static final int mt_butn_backward=0x7f02005e;
        public static final int mt_butn_backward_disabled=0x7f02005f;
        public static final int mt_butn_backward_normal=0x7f020060;
        public static final int mt_butn_download_disabled=0x7f020061;
        public static final int mt_butn_download_normal=0x7f020062;
        public static final int mt_butn_forward=0x7f020063;
        public static final int mt_butn_forward_disabled=0x7f020064;
        public static final int mt_butn_forward_normal=0x7f020065;
        public static final int mt_butn_left=0x7f020066;
        public static final int mt_butn_left_disabled=0x7f020067;
        public static final int mt_butn_left_normal=0x7f020068;
        public static final int mt_butn_next=0x7f020069;
        public static final int mt_butn_next_disabled=0x7f02006a;
        public static final int mt_butn_next_normal=0x7f02006b;
        public static final int mt_butn_pause_disabled=0x7f02006c;
        public static final int mt_butn_pause_normal=0x7f02006d;
        public static final int mt_butn_play_disabled=0x7f02006e;
        public static final int mt_butn_play_normal=0x7f02006f;
        public static final int mt_butn_play_pause=0x7f020070;
        public static final int mt_butn_previous=0x7f020071;
        public static final int mt_butn_previous_disabled=0x7f020072;
        public static final int mt_butn_previous_normal=0x7f020073;
        public static final int mt_butn_repeat=0x7f020074;
        public static final int mt_butn_repeat_one=0x7f020075;
        public static final int mt_butn_right=0x7f020076;
        public static final int mt_butn_right_disabled=0x7f020077;
        public static final int mt_butn_right_normal=0x7f020078;
        public static final int mt_butn_shuffle=0x7f020079;
        public static final int mt_butn_speaker_off=0x7f02007a;
        public static final int mt_butn_speaker_on=0x7f02007b;
        public static final int mt_butn_upload_disabled=0x7f02007c;
        public static final int mt_butn_upload_normal=0x7f02007d;
        public static final int mt_h30_left_gray=0x7f02007e;
        public static final int mt_h30_left_white=0x7f02007f;
        public static final int mt_iactivity_indicator=0x7f020080;
        public static final int mt_ibutn=0x7f020081;
        public static final int mt_ibutn_blue=0x7f020082;
        public static final int mt_ibutn_blue_normal=0x7f020083;
        public static final int mt_ibutn_blue_pressed=0x7f020084;
        public static final int mt_ibutn_highlight=0x7f020085;
        public static final int mt_ibutn_highlight0=0x7f020086;
        public static final int mt_ibutn_highlight1=0x7f020087;
        public static final int mt_ibutn_highlight_normal=0x7f020088;
        public static final int mt_ibutn_highlight_pressed=0x7f020089;
        public static final int mt_ibutn_normal=0x7f02008a;
        public static final int mt_ibutn_pressed=0x7f02008b;
        public static final int mt_icon_back=0x7f02008c;
        public static final int mt_icon_dialog=0x7f02008d;
        public static final int mt_icon_list=0x7f02008e;
        public static final int mt_icon_map=0x7f02008f;
        public static final int mt_icon_mic=0x7f020090;
        public static final int mt_icon_reload=0x7f020091;
        public static final int mt_ikeyb_bg=0x7f020092;
        public static final int mt_inavb_bg=0x7f020093;
        public static final int mt_ipckr_bg=0x7f020094;
        public static final int mt_ipckr_content_bg=0x7f020095;
        public static final int mt_ipckr_selector=0x7f020096;
        public static final int mt_iprogress_bar=0x7f020097;
        public static final int mt_isegc_bg=0x7f020098;
        public static final int mt_isegc_blue_c=0x7f020099;
        public static final int mt_isegc_blue_c0=0x7f02009a;
        public static final int mt_isegc_blue_c1=0x7f02009b;
        public static final int mt_isegc_blue_l=0x7f02009c;
        public static final int mt_isegc_blue_l0=0x7f02009d;
        public static final int mt_isegc_blue_l1=0x7f02009e;
        public static final int mt_isegc_blue_r=0x7f02009f;
        public static final int mt_isegc_blue_r0=0x7f0200a0;
        public static final int mt_isegc_blue_r1=0x7f0200a1;
        public static final int mt_isegc_c=0x7f0200a2;
        public static final int mt_isegc_c0=0x7f0200a3;
        public static final int mt_isegc_c1=0x7f0200a4;
        public static final int mt_isegc_l=0x7f0200a5;
        public static final int mt_isegc_l0=0x7f0200a6;
        public static final int mt_isegc_l1=0x7f0200a7;
        public static final int mt_isegc_r=0x7f0200a8;
        public static final int mt_isegc_r0=0x7f0200a9;
        public static final int mt_isegc_r1=0x7f0200aa;
        public static final int mt_isrcb_bg=0x7f0200ab;
        public static final int mt_isrcb_clear=0x7f0200ac;
        public static final int mt_isrcb_search=0x7f0200ad;
        public static final int mt_itabb_bg=0x7f0200ae;
        public static final int mt_itbtn=0x7f0200af;
        public static final int mt_itbtn_selected=0x7f0200b0;
        public static final int mt_itolb_bg=0x7f0200b1;
        public static final int mt_lstv_detail_disclosure=0x7f0200b2;
        public static final int mt_lstv_disclosure=0x7f0200b3;
        public static final int mt_lstv_move=0x7f0200b4;
        public static final int mt_oval_ffblue_c0white=0x7f0200b5;
        public static final int mt_oval_ffgray_c0white=0x7f0200b6;
        public static final int mt_oval_ffgray_noframe=0x7f0200b7;
        public static final int mt_oval_ffgreen_c0white=0x7f0200b8;
        public static final int mt_oval_ffred_c0white=0x7f0200b9;
        public static final int mt_oval_ffwhite_noframe=0x7f0200ba;
        public static final int mt_rect_08black_c0white=0x7f0200bb;
        public static final int mt_rect_08black_c0white_b16=0x7f0200bc;
        public static final int mt_rect_08black_c0white_b16_normal=0x7f0200bd;
        public static final int mt_rect_08black_c0white_b16_selected=0x7f0200be;
        public static final int mt_rect_08black_c0white_normal=0x7f0200bf;
        public static final int mt_rect_08black_c0white_r16=0x7f0200c0;
        public static final int mt_rect_08black_c0white_r16_normal=0x7f0200c1;
        public static final int mt_rect_08black_c0white_r16_selected=0x7f0200c2;
        public static final int mt_rect_08black_c0white_selected=0x7f0200c3;
        public static final int mt_rect_08black_c0white_t16=0x7f0200c4;
        public static final int mt_rect_08black_c0white_t16_normal=0x7f0200c5;
        public static final int mt_rect_08black_c0white_t16_selected=0x7f0200c6;
        public static final int mt_rect_80black_80white=0x7f0200c7;
        public static final int mt_rect_80black_80white_normal=0x7f0200c8;
        public static final int mt_rect_80black_80white_r8=0x7f0200c9;
        public static final int mt_rect_80black_80white_selected=0x7f0200ca;
        public static final int mt_rect_80black_noframe_r10=0x7f0200cb;
        public static final int mt_rect_80gradient_ffsilver=0x7f0200cc;
        public static final int mt_rect_80gradient_ffsilver_normal=0x7f0200cd;
        public static final int mt_rect_80gradient_ffsilver_r16=0x7f0200ce;
        public static final int mt_rect_80gradient_ffsilver_r16_normal=0x7f0200cf;
        public static final int mt_rect_80gradient_ffsilver_r16_selected=0x7f0200d0;
        public static final int mt_rect_80gradient_ffsilver_selected=0x7f0200d1;
        public static final int mt_rect_80gradient_noframe=0x7f0200d2;
        public static final int mt_rect_80gradient_noframe_normal=0x7f0200d3;
        public static final int mt_rect_80gradient_noframe_r8=0x7f0200d4;
        public static final int mt_rect_80gradient_noframe_r8_normal=0x7f0200d5;
        public static final int mt_rect_80gradient_noframe_r8_selected=0x7f0200d6;
        public static final int mt_rect_80gradient_noframe_r8_simple=0x7f0200d7;
        public static final int mt_rect_80gradient_noframe_selected=0x7f0200d8;
        public static final int mt_rect_80gradient_noframe_simple=0x7f0200d9;
        public static final int mt_rect_80white_c0navy=0x7f0200da;
        public static final int mt_rect_80white_c0navy_b8=0x7f0200db;
        public static final int mt_rect_80white_c0navy_r8=0x7f0200dc;
        public static final int mt_rect_80white_c0navy_t8=0x7f0200dd;
        public static final int mt_rect_80white_noframe_r8=0x7f0200de;
        public static final int mt_rect_a0white_c0white=0x7f0200df;
        public static final int mt_rect_a0white_c0white_b8=0x7f0200e0;
        public static final int mt_rect_a0white_c0white_b8_normal=0x7f0200e1;
        public static final int mt_rect_a0white_c0white_b8_selected=0x7f0200e2;
        public static final int mt_rect_a0white_c0white_normal=0x7f0200e3;
        public static final int mt_rect_a0white_c0white_r8=0x7f0200e4;
        public static final int mt_rect_a0white_c0white_r8_normal=0x7f0200e5;
        public static final int mt_rect_a0white_c0white_r8_selected=0x7f0200e6;
        public static final int mt_rect_a0white_c0white_selected=0x7f0200e7;
        public static final int mt_rect_a0white_c0white_t8=0x7f0200e8;
        public static final int mt_rect_a0white_c0white_t8_normal=0x7f0200e9;
        public static final int mt_rect_a0white_c0white_t8_selected=0x7f0200ea;
        public static final int mt_rect_c0gradient_c0black_r8_normal=0x7f0200eb;
        public static final int mt_rect_c0gradient_c0black_r8_selected=0x7f0200ec;
        public static final int mt_rect_ffblack_c0white_r16=0x7f0200ed;
        public static final int mt_rect_ffblack_c0white_r16_normal=0x7f0200ee;
        public static final int mt_rect_ffblack_c0white_r16_selected=0x7f0200ef;
        public static final int mt_rect_ffblue_c0white_r16=0x7f0200f0;
        public static final int mt_rect_ffblue_c0white_r16_normal=0x7f0200f1;
        public static final int mt_rect_ffblue_c0white_r16_selected=0x7f0200f2;
        public static final int mt_rect_ffwhite_80black=0x7f0200f3;
        public static final int mt_rect_ffwhite_80black_b8=0x7f0200f4;
        public static final int mt_rect_ffwhite_80black_b8_normal=0x7f0200f5;
        public static final int mt_rect_ffwhite_80black_b8_selected=0x7f0200f6;
        public static final int mt_rect_ffwhite_80black_normal=0x7f0200f7;
        public static final int mt_rect_ffwhite_80black_r8=0x7f0200f8;
        public static final int mt_rect_ffwhite_80black_r8_normal=0x7f0200f9;
        public static final int mt_rect_ffwhite_80black_r8_selected=0x7f0200fa;
        public static final int mt_rect_ffwhite_80black_selected=0x7f0200fb;
        public static final int mt_rect_ffwhite_80black_t8=0x7f0200fc;
        public static final int mt_rect_ffwhite_80black_t8_normal=0x7f0200fd;
        public static final int mt_rect_ffwhite_80black_t8_selected=0x7f0200fe;
        public static final int mt_round_rect_butn=0x7f0200ff;
        public static final int mt_round_rect_white=0x7f020100;
        public static final int mt_tabb_camcorder=0x7f020101;
        public static final int mt_tabb_camera=0x7f020102;
        public static final int mt_tabb_favorites=0x7f020103;
        public static final int mt_tabb_home=0x7f020104;
        public static final int mt_tabb_inbox=0x7f020105;
        public static final int mt_tabb_index=0x7f020106;
        public static final int mt_tabb_mic=0x7f020107;
        public static final int mt_tabb_music=0x7f020108;
        public static final int mt_tabb_outbox=0x7f020109;
        public static final int mt_tabb_phone=0x7f02010a;
        public static final int mt_tabb_pictures=0x7f02010b;
        public static final int mt_tabb_settings=0x7f02010c;
        public static final int mt_tabb_storage=0x7f02010d;
        public static final int mt_tabb_videos=0x7f02010e;
        public static final int mt_thumb_white=0x7f02010f;
        public static final int mt_track_blue=0x7f020110;
        public static final int mt_vertical_stripe_bg=0x7f020111;
        public static final int mt_vertical_stripe_tile=0x7f020112;
        public static final int mt_vstripe_bg=0x7f020113;
        public static final int mt_vstripe_tile=0x7f020114;
        public static final int mt_x30_fast_forward=0x7f020115;
        public static final int mt_x30_fast_forward_gray=0x7f020116;
        public static final int mt_x30_fast_forward_white=0x7f020117;
        public static final int mt_x30_fast_rewind=0x7f020118;
        public static final int mt_x30_fast_rewind_gray=0x7f020119;
        public static final int mt_x30_fast_rewind_white=0x7f02011a;
        public static final int mt_x30_forward=0x7f02011b;
        public static final int mt_x30_forward_gray=0x7f02011c;
        public static final int mt_x30_forward_white=0x7f02011d;
        public static final int mt_x30_next=0x7f02011e;
        public static final int mt_x30_next_gray=0x7f02011f;
        public static final int mt_x30_next_white=0x7f020120;
        public static final int mt_x30_pause_gray=0x7f020121;
        public static final int mt_x30_pause_white=0x7f020122;
        public static final int mt_x30_play_gray=0x7f020123;
        public static final int mt_x30_play_pause=0x7f020124;
        public static final int mt_x30_play_white=0x7f020125;
        public static final int mt_x30_previous=0x7f020126;
        public static final int mt_x30_previous_gray=0x7f020127;
        public static final int mt_x30_previous_white=0x7f020128;
        public static final int mt_x30_rewind=0x7f020129;
        public static final int mt_x30_rewind_gray=0x7f02012a;
        public static final int mt_x30_rewind_white=0x7f02012b;
        public static final int settings_bg=0x7f02012c;
        public static final int splash_bg=0x7f02012d;
    }
    public static final class id {
        public static final int _flayPageLoading=0x7f060029;
        public static final int _flayPageLoadingPopup=0x7f06002a;
        public static final int _imgvMapBalloonDetail=0x7f060026;
        public static final int _llayPageController=0x7f060027;
        public static final int _txtvMapBalloonSnippet=0x7f060025;
        public static final int _txtvMapBalloonTitle=0x7f060024;
        public static final int _txtvPageLoading=0x7f06002b;
        public static final int _txtvSplashVersion=0x7f06003f;
        public static final int _viuaMain=0x7f06001a;
        public static final int _viuaPageController=0x7f060028;
        public static final int black=0x7f060017;
        public static final int blue=0x7f060018;
        public static final int bottom=0x7f060013;
        public static final int coverflow=0x7f06000d;
        public static final int east=0x7f060003;
        public static final int eastnorth=0x7f060004;
        public static final int eastsouth=0x7f060005;
        public static final int flayImageViewer=0x7f06001c;
        public static final int flayImageViewerTitleBar=0x7f06001d;
        public static final int flayImageViewerToolbar=0x7f060020;
        public static final int flayMain=0x7f06001b;
        public static final int flayMediaPlayer=0x7f06002c;
        public static final int flayMediaPlayerTitleBar=0x7f06002f;
        public static final int flayMediaPlayerToolbar=0x7f060036;
        public static final int flayMediaPlayerVideo=0x7f06002e;
        public static final int generic=0x7f060014;
        public static final int highlight=0x7f060019;
        public static final int imgvMediaPlayerAlbum=0x7f06002d;
        public static final int ios_segmented_control=0x7f060015;
        public static final int ios_tab_bar_controller=0x7f060016;
        public static final int left=0x7f060010;
        public static final int magnified=0x7f06000e;
        public static final int none=0x7f06000f;
        public static final int north=0x7f060000;
        public static final int northeast=0x7f060002;
        public static final int northwest=0x7f060001;
        public static final int plain=0x7f06000c;
        public static final int right=0x7f060011;
        public static final int sekbMediaPlayerTimeBar=0x7f060033;
        public static final int sekbMediaPlayerVolume=0x7f06003d;
        public static final int south=0x7f060006;
        public static final int southeast=0x7f060008;
        public static final int southwest=0x7f060007;
        public static final int top=0x7f060012;
        public static final int txtvImageViewerAction=0x7f06001f;
        public static final int txtvImageViewerNext=0x7f060023;
        public static final int txtvImageViewerNumber=0x7f060022;
        public static final int txtvImageViewerPrevious=0x7f060021;
        public static final int txtvImageViewerTitle=0x7f06001e;
        public static final int txtvMediaPlayerDuration=0x7f060034;
        public static final int txtvMediaPlayerElapse=0x7f060032;
        public static final int txtvMediaPlayerForward=0x7f06003a;
        public static final int txtvMediaPlayerFullScreen=0x7f060031;
        public static final int txtvMediaPlayerNext=0x7f06003b;
        public static final int txtvMediaPlayerPlayPause=0x7f060039;
        public static final int txtvMediaPlayerPrevious=0x7f060037;
        public static final int txtvMediaPlayerRepeat=0x7f06003e;
        public static final int txtvMediaPlayerRewind=0x7f060038;
        public static final int txtvMediaPlayerSpeakerOff=0x7f06003c;
        public static final int txtvMediaPlayerTitle=0x7f060030;
        public static final int txtvMediaPlayerTitleBarBlock=0x7f060035;
        public static final int west=0x7f060009;
        public static final int westnorth=0x7f06000a;
        public static final int westsouth=0x7f06000b;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int mt_file_viewer=0x7f030001;
        public static final int mt_imap_balloon=0x7f030002;
        public static final int mt_inavi_bar=0x7f030003;
        public static final int mt_ipage_controller=0x7f030004;
        public static final int mt_ipicker=0x7f030005;
        public static final int mt_list_view=0x7f030006;
        public static final int mt_media_player=0x7f030007;
        public static final int mt_splash_info=0x7f030008;
    }
    public static final class string {
        public static final int AppName=0x7f05013a;
        public static final int MainMenu_QRConnect=0x7f05013c;
        public static final int ServiceName=0x7f05013b;
        public static final int _AD=0x7f050055;
        public static final int _AbortingDownload=0x7f050052;
        public static final int _AbortingUpload=0x7f050053;
        public static final int _Account=0x7f050054;
        public static final int _Activate=0x7f050004;
        public static final int _Add=0x7f050005;
        public static final int _Address=0x7f050056;
        public static final int _Administrator=0x7f050057;
        public static final int _Alert=0x7f050058;
        public static final int _AllFiles=0x7f050059;
        public static final int _Answer=0x7f050006;
        public static final int _Apply=0x7f050007;
        public static final int _ApplyNow=0x7f050008;
        public static final int _Audio=0x7f05005a;
        public static final int _Away=0x7f05005b;
        public static final int _Back=0x7f050009;
        public static final int _Background=0x7f05005c;
        public static final int _Balance=0x7f05005d;
        public static final int _Birthday=0x7f05005e;
        public static final int _Bookmarks=0x7f05000a;
        public static final int _Broadcast=0x7f05005f;
        public static final int _Busy=0x7f050060;
        public static final int _Buy=0x7f05000b;
        public static final int _Calendar=0x7f050061;
        public static final int _Call=0x7f05000c;
        public static final int _CallLogs=0x7f050062;
        public static final int _Cancel=0x7f05000d;
        public static final int _Celsius=0x7f0500d7;
        public static final int _ChangePassword=0x7f05000e;
        public static final int _ChangePwCompleted=0x7f0500f2;
        public static final int _ChangePwFailed=0x7f0500f3;
        public static final int _Chat=0x7f050063;
        public static final int _Clear=0x7f05000f;
        public static final int _Close=0x7f050010;
        public static final int _ComingSoon=0x7f050064;
        public static final int _Comment=0x7f050011;
        public static final int _CommentCompleted=0x7f0500f4;
        public static final int _CommentFailed=0x7f0500f5;
        public static final int _Company=0x7f050065;
        public static final int _Completed=0x7f050066;
        public static final int _ConfirmDelete=0x7f050067;
        public static final int _ConfirmExit=0x7f050068;
        public static final int _ConfirmPW=0x7f050069;
        public static final int _ConfirmPwNotMatch=0x7f0500f6;
        public static final int _ConfirmStopDownload=0x7f05006a;
        public static final int _ConfirmStopUpload=0x7f05006b;
        public static final int _Connected=0x7f05006c;
        public static final int _Connecting=0x7f05006d;
        public static final int _ConnectionFailed=0x7f0500f7;
        public static final int _ConnectionSuccessful=0x7f0500f8;
        public static final int _Connections=0x7f05006e;
        public static final int _ContactUs=0x7f050012;
        public static final int _Contacts=0x7f05006f;
        public static final int _ContinuePlayingMedia=0x7f050070;
        public static final int _Copy=0x7f050013;
        public static final int _Copyright=0x7f050071;
        public static final int _CountryCode=0x7f050000;
        public static final int _CoverFlow=0x7f050072;
        public static final int _CurrentLocation=0x7f050073;
        public static final int _Daily=0x7f050074;
        public static final int _Day=0x7f050075;
        public static final int _DbRecordAddCompleted=0x7f0500f9;
        public static final int _DbRecordDeleteCompleted=0x7f0500fa;
        public static final int _DbRecordEditCompleted=0x7f0500fb;
        public static final int _DbUpdateCompleted=0x7f0500fc;
        public static final int _Delete=0x7f050014;
        public static final int _Description=0x7f050076;
        public static final int _Dial=0x7f050015;
        public static final int _Disclaimer=0x7f050077;
        public static final int _Disconnected=0x7f050078;
        public static final int _DisconnectionFailed=0x7f0500fd;
        public static final int _DisconnectionSuccessful=0x7f0500fe;
        public static final int _Distance=0x7f050079;
        public static final int _Documents=0x7f05007a;
        public static final int _Done=0x7f050016;
        public static final int _Download=0x7f050017;
        public static final int _DownloadCompleted=0x7f0500ff;
        public static final int _DownloadFailed=0x7f050100;
        public static final int _Edit=0x7f050018;
        public static final int _Email=0x7f05007b;
        public static final int _End=0x7f050019;
        public static final int _ErrorCurrentLocation=0x7f05011e;
        public static final int _ErrorDbConnection=0x7f050128;
        public static final int _ErrorDbOpen=0x7f050129;
        public static final int _ErrorDbRecordAdd=0x7f05012a;
        public static final int _ErrorDbRecordDelete=0x7f05012b;
        public static final int _ErrorDbRecordEdit=0x7f05012c;
        public static final int _ErrorDbRecordExist=0x7f05012d;
        public static final int _ErrorDbUpdate=0x7f05012e;
        public static final int _ErrorDirectoryExisted=0x7f05011f;
        public static final int _ErrorEvaluationExpired=0x7f050116;
        public static final int _ErrorFileExisted=0x7f050120;
        public static final int _ErrorImageTooBig=0x7f050117;
        public static final int _ErrorMemberAccountMustBeAlphanumeric=0x7f050130;
        public static final int _ErrorMemberAlreadyRegistered=0x7f050131;
        public static final int _ErrorMemberConfirmPassword=0x7f050132;
        public static final int _ErrorMemberLoginExpired=0x7f050133;
        public static final int _ErrorMemberLoginNotVerified=0x7f050136;
        public static final int _ErrorMemberLoginPassword=0x7f050134;
        public static final int _ErrorMemberLoginUUID=0x7f050135;
        public static final int _ErrorMemberLogout=0x7f050137;
        public static final int _ErrorMemberNotYetLogin=0x7f050138;
        public static final int _ErrorMemberVerify=0x7f050139;
        public static final int _ErrorMissingParameters=0x7f05012f;
        public static final int _ErrorNoBluetooth=0x7f050119;
        public static final int _ErrorNoCamera=0x7f05011a;
        public static final int _ErrorNoMic=0x7f05011b;
        public static final int _ErrorNoNetwork=0x7f05011c;
        public static final int _ErrorNoSDCard=0x7f05011d;
        public static final int _ErrorNoSupportedApp=0x7f050118;
        public static final int _ErrorOpeningDatabase=0x7f050121;
        public static final int _ErrorPlayingMedia=0x7f050123;
        public static final int _ErrorRecordingMedia=0x7f050124;
        public static final int _ErrorSystem=0x7f050126;
        public static final int _ErrorSystemBusy=0x7f050127;
        public static final int _ErrorUnsupportedFileType=0x7f050125;
        public static final int _ErrorUpdatingDatabase=0x7f050122;
        public static final int _Events=0x7f05007c;
        public static final int _Exit=0x7f05001a;
        public static final int _Facebook=0x7f050113;
        public static final int _Fahrenheit=0x7f0500d8;
        public static final int _Failed=0x7f05007d;
        public static final int _Favorites=0x7f05001b;
        public static final int _Female=0x7f05007e;
        public static final int _FileName=0x7f05007f;
        public static final int _FilePath=0x7f050080;
        public static final int _Folder=0x7f05001c;
        public static final int _ForgotPW=0x7f050081;
        public static final int _ForgotUN=0x7f050082;
        public static final int _FullName=0x7f050083;
        public static final int _FullTextSearch=0x7f0500d4;
        public static final int _HangUp=0x7f05001d;
        public static final int _Height=0x7f050084;
        public static final int _Home=0x7f05001e;
        public static final int _Icon=0x7f050085;
        public static final int _Image=0x7f050086;
        public static final int _Index=0x7f05001f;
        public static final int _Info=0x7f050020;
        public static final int _Information=0x7f050087;
        public static final int _IntlCode=0x7f050088;
        public static final int _KeepLogin=0x7f050021;
        public static final int _Keypad=0x7f050022;
        public static final int _Latest=0x7f050023;
        public static final int _Latitude=0x7f050089;
        public static final int _Level=0x7f05008a;
        public static final int _Library=0x7f05008b;
        public static final int _Link=0x7f05008c;
        public static final int _List=0x7f05008d;
        public static final int _Loading=0x7f05008e;
        public static final int _LocalFiles=0x7f05008f;
        public static final int _Login=0x7f050024;
        public static final int _LoginFailed=0x7f050101;
        public static final int _LoginSuccessful=0x7f050102;
        public static final int _Logout=0x7f050025;
        public static final int _LogoutFailed=0x7f050103;
        public static final int _LogoutSuccessful=0x7f050104;
        public static final int _Longitude=0x7f050090;
        public static final int _Mail=0x7f050114;
        public static final int _Male=0x7f050091;
        public static final int _Map=0x7f050026;
        public static final int _Mobile=0x7f050092;
        public static final int _Month=0x7f050093;
        public static final int _Monthly=0x7f050094;
        public static final int _Months0=0x7f0500d9;
        public static final int _Months1=0x7f0500da;
        public static final int _Months10=0x7f0500e3;
        public static final int _Months11=0x7f0500e4;
        public static final int _Months2=0x7f0500db;
        public static final int _Months3=0x7f0500dc;
        public static final int _Months4=0x7f0500dd;
        public static final int _Months5=0x7f0500de;
        public static final int _Months6=0x7f0500df;
        public static final int _Months7=0x7f0500e0;
        public static final int _Months8=0x7f0500e1;
        public static final int _Months9=0x7f0500e2;
        public static final int _More=0x7f050027;
        public static final int _Move=0x7f050028;
        public static final int _Movie=0x7f05013d;
        public static final int _Movies=0x7f050095;
        public static final int _Music=0x7f050096;
        public static final int _Mute=0x7f050029;
        public static final int _Name=0x7f050097;
        public static final int _NewDirectory=0x7f05002a;
        public static final int _NewFolder=0x7f05002b;
        public static final int _NewPassword=0x7f050098;
        public static final int _NewPasswordFailed=0x7f050105;
        public static final int _NewPasswordSent=0x7f050106;
        public static final int _Next=0x7f05002c;
        public static final int _No=0x7f05002d;
        public static final int _NoData=0x7f05009a;
        public static final int _NoEvent=0x7f05009b;
        public static final int _NoFile=0x7f05009c;
        public static final int _NoMessage=0x7f05009d;
        public static final int _NoRecord=0x7f05009e;
        public static final int _NoResult=0x7f05009f;
        public static final int _NoStorageMedia=0x7f0500a0;
        public static final int _None=0x7f050099;
        public static final int _Notes=0x7f05002e;
        public static final int _Notification=0x7f0500a1;
        public static final int _OK=0x7f05002f;
        public static final int _Offline=0x7f0500a2;
        public static final int _Online=0x7f0500a3;
        public static final int _Open=0x7f050030;
        public static final int _OperationCompleted=0x7f050107;
        public static final int _OperationFailed=0x7f050108;
        public static final int _Operator=0x7f0500a4;
        public static final int _Optional=0x7f0500a5;
        public static final int _Others=0x7f0500a6;
        public static final int _Password=0x7f0500a7;
        public static final int _Paste=0x7f050031;
        public static final int _PersonalPW=0x7f0500a8;
        public static final int _Phone=0x7f0500a9;
        public static final int _Photos=0x7f0500aa;
        public static final int _Pictures=0x7f0500ab;
        public static final int _Play=0x7f050032;
        public static final int _PleaseContactCS=0x7f0500ac;
        public static final int _PleaseEnterAccount=0x7f0500ad;
        public static final int _PleaseEnterConfirmPW=0x7f0500ae;
        public static final int _PleaseEnterData=0x7f0500af;
        public static final int _PleaseEnterFullName=0x7f0500b0;
        public static final int _PleaseEnterMobile=0x7f0500b1;
        public static final int _PleaseEnterName=0x7f0500b2;
        public static final int _PleaseEnterNewPassword=0x7f0500b3;
        public static final int _PleaseEnterPassword=0x7f0500b4;
        public static final int _PleaseEnterValidPassword=0x7f0500b5;
        public static final int _PleaseEnterVerificationCode=0x7f0500b6;
        public static final int _PleaseLoginAgain=0x7f0500b7;
        public static final int _PleaseReintallApp=0x7f0500b8;
        public static final int _PleaseSelect=0x7f0500b9;
        public static final int _PleaseSelectLanguage=0x7f0500ba;
        public static final int _PleaseSignUp=0x7f0500bb;
        public static final int _PleaseTryAgainLater=0x7f0500bc;
        public static final int _Popular=0x7f050033;
        public static final int _Preview=0x7f050034;
        public static final int _Processing=0x7f0500bd;
        public static final int _Quit=0x7f050035;
        public static final int _Read=0x7f050036;
        public static final int _Record=0x7f050037;
        public static final int _Referrer=0x7f0500be;
        public static final int _Refresh=0x7f050038;
        public static final int _Register=0x7f050039;
        public static final int _Registered=0x7f0500bf;
        public static final int _Reload=0x7f05003a;
        public static final int _Remark=0x7f0500c0;
        public static final int _Rename=0x7f05003b;
        public static final int _Replace=0x7f05003c;
        public static final int _Resend=0x7f05003d;
        public static final int _Reset=0x7f05003e;
        public static final int _ResetPassword=0x7f05003f;
        public static final int _Restart=0x7f050040;
        public static final int _Retrieve=0x7f050041;
        public static final int _RingTone=0x7f0500c1;
        public static final int _Save=0x7f050042;
        public static final int _Search=0x7f050043;
        public static final int _SearchResult=0x7f0500c3;
        public static final int _Searching=0x7f0500c2;
        public static final int _Send=0x7f050044;
        public static final int _Settings=0x7f050045;
        public static final int _SettingsCompleted=0x7f050109;
        public static final int _SettingsFailed=0x7f05010a;
        public static final int _Sex=0x7f0500c4;
        public static final int _Share=0x7f050046;
        public static final int _Shutdown=0x7f050047;
        public static final int _SignUp=0x7f050048;
        public static final int _SignUpAgain=0x7f050049;
        public static final int _SignUpCompleted=0x7f05010b;
        public static final int _SignUpFailed=0x7f05010c;
        public static final int _Signal=0x7f0500c5;
        public static final int _Sort=0x7f05004a;
        public static final int _Speaker=0x7f05004b;
        public static final int _Status=0x7f05004c;
        public static final int _Submit=0x7f05004d;
        public static final int _SubmitDone=0x7f05010d;
        public static final int _SubmitFailed=0x7f05010e;
        public static final int _SystemWillSendVerifySMS=0x7f0500c6;
        public static final int _Title=0x7f0500c7;
        public static final int _Today=0x7f0500c8;
        public static final int _Twitter=0x7f050115;
        public static final int _Type=0x7f0500c9;
        public static final int _UnitDay=0x7f0500e8;
        public static final int _UnitHour=0x7f0500e7;
        public static final int _UnitMinute=0x7f0500e6;
        public static final int _UnitMonth=0x7f0500ea;
        public static final int _UnitSecond=0x7f0500e5;
        public static final int _UnitWeek=0x7f0500e9;
        public static final int _WeekDays0=0x7f0500eb;
        public static final int _WeekDays1=0x7f0500ec;
        public static final int _WeekDays2=0x7f0500ed;
        public static final int _WeekDays3=0x7f0500ee;
        public static final int _WeekDays4=0x7f0500ef;
        public static final int _WeekDays5=0x7f0500f0;
        public static final int _WeekDays6=0x7f0500f1;
        public static final int _Unregistered=0x7f0500ca;
        public static final int _Update=0x7f05004e;
        public static final int _Upload=0x7f05004f;
        public static final int _UploadCompleted=0x7f05010f;
        public static final int _UploadFailed=0x7f050110;
        public static final int _Url=0x7f0500cb;
        public static final int _Username=0x7f0500cc;
        public static final int _VerificationCode=0x7f0500cd;
        public static final int _Verify=0x7f050050;
        public static final int _VerifyCompleted=0x7f050111;
        public static final int _VerifyFailed=0x7f050112;
        public static final int _Videos=0x7f0500ce;
        public static final int _Week=0x7f0500cf;
        public static final int _Weekly=0x7f0500d0;
        public static final int _Width=0x7f0500d1;
        public static final int _Year=0x7f0500d2;
        public static final int _Yearly=0x7f0500d3;
        public static final int _Yes=0x7f050051;
        public static final int _YourPassword=0x7f0500d5;
        public static final int _YourUsername=0x7f0500d6;
        public static final int _mobile=0x7f050001;
        public static final int _toolbox=0x7f050002;
        public static final int _www_pelralia_com=0x7f050003;
        public static final int main_AirEliteDirectoryCreated=0x7f05013f;
        public static final int main_AirEliteDisconnected=0x7f05013e;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
    }
    public static final class styleable {
        /**  ============================================================================ 
             MTButtonBarController 
         ============================================================================ 
         */
        public static final int[] MTButtonBarController={
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
            0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022
        };
        /**  btnbBackground */
        public static final int MTButtonBarController_btnbBackground=0;
        /**  btnbBackgroundColor */
        public static final int MTButtonBarController_btnbBackgroundColor=1;
        /**  btnbButtonBackground */
        public static final int MTButtonBarController_btnbButtonBackground=2;
        /**  btnbButtonBgCenter */
        public static final int MTButtonBarController_btnbButtonBgCenter=3;
        /**  btnbButtonBgLeft */
        public static final int MTButtonBarController_btnbButtonBgLeft=4;
        /**  btnbButtonBgRight */
        public static final int MTButtonBarController_btnbButtonBgRight=5;
        /**  btnbButtonHeight */
        public static final int MTButtonBarController_btnbButtonHeight=6;
        /**  btnbButtonMargin */
        public static final int MTButtonBarController_btnbButtonMargin=7;
        /**  btnbButtonPadding */
        public static final int MTButtonBarController_btnbButtonPadding=8;
        /**  btnbButtonWidth */
        public static final int MTButtonBarController_btnbButtonWidth=9;
        /**  btnbHeight */
        public static final int MTButtonBarController_btnbHeight=10;
        /**  btnbIconPosition */
        public static final int MTButtonBarController_btnbIconPosition=11;
        /**  btnbIcons */
        public static final int MTButtonBarController_btnbIcons=12;
        /**  btnbPadding */
        public static final int MTButtonBarController_btnbPadding=13;
        /**  btnbPosition */
        public static final int MTButtonBarController_btnbPosition=14;
        /**  btnbShadowColor */
        public static final int MTButtonBarController_btnbShadowColor=15;
        /**  btnbShadowDx */
        public static final int MTButtonBarController_btnbShadowDx=16;
        /**  btnbShadowDy */
        public static final int MTButtonBarController_btnbShadowDy=17;
        /**  btnbShadowRadius */
        public static final int MTButtonBarController_btnbShadowRadius=18;
        /**  btnbTextColor */
        public static final int MTButtonBarController_btnbTextColor=19;
        /**  btnbTextSize */
        public static final int MTButtonBarController_btnbTextSize=20;
        /**  btnbTitles */
        public static final int MTButtonBarController_btnbTitles=21;
        /**  btnbType */
        public static final int MTButtonBarController_btnbType=22;
        /**  btnbWidth */
        public static final int MTButtonBarController_btnbWidth=23;
        /**  ============================================================================ 
             MTFrame 
         ============================================================================ 
         */
        public static final int[] MTFrame={
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**  llayArrowDir */
        public static final int MTFrame_llayArrowDir=0;
        /**  llayBgColor */
        public static final int MTFrame_llayBgColor=1;
        /**  llayBubble */
        public static final int MTFrame_llayBubble=2;
        public static final int[] MTGallery={
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008
        };
        /**  glryItemHeight */
        public static final int MTGallery_glryItemHeight=0;
        /**  glryItemWidth */
        public static final int MTGallery_glryItemWidth=1;
        /**  glryItems */
        public static final int MTGallery_glryItems=2;
        /**  glrySelection */
        public static final int MTGallery_glrySelection=3;
        /**  glryTextSize */
        public static final int MTGallery_glryTextSize=4;
        /**  glryType */
        public static final int MTGallery_glryType=5;
        /**  ============================================================================ 
             MTListView 
         ============================================================================ 
         */
        public static final int[] MTListView={
            0x7f010009, 0x7f01000a
        };
        /**  lstvEmptyBackground */
        public static final int MTListView_lstvEmptyBackground=0;
        /**  lstvEmptyText */
        public static final int MTListView_lstvEmptyText=1;
        public static final int[] MTiNaviBar={
            0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
            0x7f010027, 0x7f010028, 0x7f010029
        };
        /**  navbLeftIcon */
        public static final int MTiNaviBar_navbLeftIcon=0;
        /**  navbLeftTitle */
        public static final int MTiNaviBar_navbLeftTitle=1;
        /**  navbLeftType */
        public static final int MTiNaviBar_navbLeftType=2;
        /**  navbRightIcon */
        public static final int MTiNaviBar_navbRightIcon=3;
        /**  navbRightTitle */
        public static final int MTiNaviBar_navbRightTitle=4;
        /**  navbRightType */
        public static final int MTiNaviBar_navbRightType=5;
        /**  navbTitle */
        public static final int MTiNaviBar_navbTitle=6;
        public static final int[] MTiPicker={
            0x7f01002a, 0x7f01002b
        };
        /**  pckrBackground */
        public static final int MTiPicker_pckrBackground=0;
        /**  pckrSelector */
        public static final int MTiPicker_pckrSelector=1;
    }
}
