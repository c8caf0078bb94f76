package com.example.gumastha;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int about = 2131755035;
        public static final int about_toast = 2131755036;
        public static final int action_settings = 2131755037;
        public static final int add = 2131755038;
        public static final int app_name = 2131755040;
        public static final int case_toast = 2131755048;
        public static final int casedetail = 2131755049;
        public static final int cases = 2131755050;
        public static final int count = 2131755055;
        public static final int exit = 2131755058;
        public static final int invoice = 2131755064;
        public static final int invoice_toast = 2131755065;
        public static final int listmass = 2131755067;
        public static final int listmass_toast = 2131755068;
        public static final int listtable = 2131755069;
        public static final int listtable_toast = 2131755070;
        public static final int nav_header_desc = 2131755171;
        public static final int nav_header_subtitle = 2131755172;
        public static final int nav_header_title = 2131755173;
        public static final int navigation_drawer_close = 2131755174;
        public static final int navigation_drawer_open = 2131755175;
        public static final int profile = 2131755181;
        public static final int profile_toast = 2131755182;
        public static final int reset = 2131755183;

        private string() {
        }
    }

    public static final class color {
        public static final int background = 2131034141;
        public static final int black = 2131034146;
        public static final int casedetdet = 2131034159;
        public static final int casedetheader = 2131034160;
        public static final int colorAccent = 2131034161;
        public static final int colorPrimary = 2131034162;
        public static final int colorPrimaryDark = 2131034163;
        public static final int drawer_item = 2131034206;
        public static final int navmenudet = 2131034837;
        public static final int secondback = 2131034855;
        public static final int tableclickcell = 2131034862;
        public static final int tablefixheader = 2131034863;
        public static final int tablefixrow = 2131034864;
        public static final int tablescrollheader = 2131034865;
        public static final int tablescrollrow = 2131034866;
        public static final int white = 2131034869;

        private color() {
        }
    }

    public static final class drawable {
        public static final int background = 2131165306;
        public static final int buttonback = 2131165315;
        public static final int gumastha = 2131165325;
        public static final int ic_add_grey = 2131165326;
        public static final int ic_assignment = 2131165328;
        public static final int ic_border = 2131165329;
        public static final int ic_closed_cases = 2131165332;
        public static final int ic_delete_forever_black_24dp = 2131165333;
        public static final int ic_delete_forever_grey_24dp = 2131165334;
        public static final int ic_edit = 2131165335;
        public static final int ic_edit_grey = 2131165336;
        public static final int ic_launcher_background = 2131165338;
        public static final int ic_launcher_foreground = 2131165339;
        public static final int ic_less_than = 2131165340;
        public static final int ic_less_than_14 = 2131165341;
        public static final int ic_lock = 2131165342;
        public static final int ic_menu_add = 2131165346;
        public static final int ic_menu_add_white = 2131165347;
        public static final int ic_menu_camera = 2131165348;
        public static final int ic_menu_gallery = 2131165349;
        public static final int ic_menu_less = 2131165350;
        public static final int ic_menu_manage = 2131165351;
        public static final int ic_menu_more = 2131165352;
        public static final int ic_menu_revert = 2131165353;
        public static final int ic_menu_send = 2131165354;
        public static final int ic_menu_share = 2131165355;
        public static final int ic_menu_slideshow = 2131165356;
        public static final int ic_open_case = 2131165361;
        public static final int ic_pay_now = 2131165362;
        public static final int ic_payment_grey = 2131165363;
        public static final int ic_payout_blue = 2131165364;
        public static final int ic_person = 2131165365;
        public static final int ic_power = 2131165366;
        public static final int ic_print_white = 2131165367;
        public static final int ic_search_black = 2131165368;
        public static final int ic_view_list = 2131165370;
        public static final int lightback = 2131165371;
        public static final int side_nav_bar = 2131165444;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099729;
        public static final int activity_vertical_margin = 2131099730;
        public static final int app_bar_height = 2131099731;
        public static final int fab_margin = 2131099795;
        public static final int font_size_medium = 2131099799;
        public static final int font_size_small = 2131099800;
        public static final int font_size_verysmall = 2131099801;
        public static final int item_width = 2131099812;
        public static final int nav_header_height = 2131100428;
        public static final int nav_header_vertical_spacing = 2131100429;
        public static final int text_margin = 2131100449;

        private dimen() {
        }
    }

    public static final class id {
        public static final int Closedcases = 2131230724;
        public static final int Listtable = 2131230726;
        public static final int Opencases = 2131230729;
        public static final int Profile = 2131230730;
        public static final int add = 2131230795;
        public static final int bAddCase = 2131230812;
        public static final int bAddClientProfile = 2131230813;
        public static final int bAddDoc = 2131230814;
        public static final int bAddEmail = 2131230815;
        public static final int bAddFees = 2131230816;
        public static final int bAddHist = 2131230817;
        public static final int bAddNotes = 2131230818;
        public static final int bAddPhone = 2131230819;
        public static final int bAddProf = 2131230820;
        public static final int bAddSms = 2131230821;
        public static final int bCancelCase = 2131230822;
        public static final int bCancelClientProf = 2131230823;
        public static final int bCancelDoc = 2131230824;
        public static final int bCancelEmail = 2131230825;
        public static final int bCancelFees = 2131230826;
        public static final int bCancelHist = 2131230827;
        public static final int bCancelNotes = 2131230828;
        public static final int bCancelPhone = 2131230829;
        public static final int bCancelProf = 2131230830;
        public static final int bCancelSms = 2131230831;
        public static final int bCancelUpd = 2131230832;
        public static final int bDocFile = 2131230833;
        public static final int bPayCancel = 2131230834;
        public static final int bPayFees = 2131230835;
        public static final int bPayout = 2131230836;
        public static final int bPayoutcancel = 2131230837;
        public static final int bUpdCase = 2131230838;
        public static final int bdelFees = 2131230841;
        public static final int btnCPCancel = 2131230851;
        public static final int btnChangePaswd = 2131230852;
        public static final int btnForgotPaswd = 2131230853;
        public static final int buttonChoose = 2131230854;
        public static final int buttonConfirm = 2131230855;
        public static final int buttonDelImage = 2131230856;
        public static final int buttonLogin = 2131230857;
        public static final int buttonLogout = 2131230858;
        public static final int buttonRegister = 2131230860;
        public static final int buttonUpload = 2131230861;
        public static final int buttonViewImage = 2131230862;
        public static final int client_profile = 2131230881;
        public static final int content_frame = 2131230893;
        public static final int drawer_layout = 2131230932;
        public static final int editTextEmail = 2131230939;
        public static final int editTextLang = 2131230940;
        public static final int editTextName = 2131230941;
        public static final int editTextOtp = 2131230942;
        public static final int editTextPassword = 2131230943;
        public static final int editTextPhone = 2131230944;
        public static final int editTextUsername = 2131230945;
        public static final int etNewPaswd = 2131230954;
        public static final int etOldPaswd = 2131230955;
        public static final int etReenterPaswd = 2131230956;
        public static final int etfEmail = 2131230957;
        public static final int etfPhone = 2131230958;
        public static final int evAboutU = 2131230959;
        public static final int evAdvice = 2131230960;
        public static final int evAppear = 2131230961;
        public static final int evCaseCategory = 2131230962;
        public static final int evCaseDescr = 2131230963;
        public static final int evCaseFees = 2131230964;
        public static final int evCaseRelated = 2131230965;
        public static final int evCaseStatus = 2131230966;
        public static final int evCaseSub = 2131230967;
        public static final int evCasenum = 2131230968;
        public static final int evCity = 2131230969;
        public static final int evCollectedBy = 2131230970;
        public static final int evComments = 2131230971;
        public static final int evComplex = 2131230972;
        public static final int evCourt = 2131230973;
        public static final int evDOB = 2131230974;
        public static final int evDisplay = 2131230975;
        public static final int evDistrict = 2131230976;
        public static final int evDocDisplay = 2131230977;
        public static final int evDocMessage = 2131230978;
        public static final int evDocType = 2131230979;
        public static final int evEmailMessage = 2131230980;
        public static final int evEmailSubject = 2131230981;
        public static final int evEndDate = 2131230982;
        public static final int evExpertCases = 2131230983;
        public static final int evFeeActual = 2131230984;
        public static final int evFeeBalance = 2131230985;
        public static final int evFeeCategory = 2131230986;
        public static final int evFeeDescr = 2131230987;
        public static final int evFeeIncurredBy = 2131230988;
        public static final int evFeeIncurredOn = 2131230989;
        public static final int evFeePaid = 2131230990;
        public static final int evFeePaidAmt = 2131230991;
        public static final int evFeePaidDate = 2131230992;
        public static final int evFeeWaiveoff = 2131230993;
        public static final int evFees = 2131230994;
        public static final int evInstrument = 2131230995;
        public static final int evLawyer = 2131230996;
        public static final int evMessage = 2131230997;
        public static final int evNOYExp = 2131230998;
        public static final int evNextHearing = 2131230999;
        public static final int evOrder = 2131231000;
        public static final int evPaidAmt = 2131231001;
        public static final int evPaidBy = 2131231002;
        public static final int evPaidDate = 2131231003;
        public static final int evPetitioner = 2131231004;
        public static final int evPhoneMessage = 2131231005;
        public static final int evPhoneSubject = 2131231006;
        public static final int evReference = 2131231007;
        public static final int evRemarks = 2131231008;
        public static final int evRespondent = 2131231009;
        public static final int evSmsMessage = 2131231010;
        public static final int evStartDate = 2131231011;
        public static final int evState = 2131231012;
        public static final int evSuggestion = 2131231013;
        public static final int evUserEducation = 2131231014;
        public static final int evUserId = 2131231015;
        public static final int evUserJob = 2131231016;
        public static final int evUserName = 2131231017;
        public static final int evUserPrefCat = 2131231018;
        public static final int evUserPrefCity = 2131231019;
        public static final int evUserPrefCourt = 2131231020;
        public static final int evUserPrefDist = 2131231021;
        public static final int evUserPrefState = 2131231022;
        public static final int evUserPrefSubcat = 2131231023;
        public static final int evUserResCity = 2131231024;
        public static final int evUserResDist = 2131231025;
        public static final int evUserResState = 2131231026;
        public static final int evUserSelCourt = 2131231027;
        public static final int evUserSelType = 2131231028;
        public static final int evWaiveOffAmt = 2131231029;
        public static final int evWinLoss = 2131231030;
        public static final int exit = 2131231031;
        public static final int feenotpaid = 2131231036;
        public static final int fillable_area = 2131231040;
        public static final int fillable_area1 = 2131231041;
        public static final int fixed_column = 2131231049;
        public static final int getBtn = 2131231056;
        public static final int header_fixed = 2131231065;
        public static final int header_scroll = 2131231066;
        public static final int imageView = 2131231079;
        public static final int imageViewFull = 2131231080;
        public static final int imgLogo = 2131231081;
        public static final int lawabout = 2131231093;
        public static final int lawcity = 2131231094;
        public static final int lawdist = 2131231095;
        public static final int lawername = 2131231096;
        public static final int lawexp = 2131231097;
        public static final int lawexpert = 2131231098;
        public static final int lawpic = 2131231099;
        public static final int lawreviewcount = 2131231100;
        public static final int lawstar = 2131231101;
        public static final int lawstate = 2131231102;
        public static final int lawtablayout = 2131231103;
        public static final int lawworkload = 2131231104;
        public static final int lawyerlist = 2131231105;
        public static final int lbl_add = 2131231107;
        public static final int lbl_del = 2131231108;
        public static final int lbl_more = 2131231109;
        public static final int lbl_name = 2131231110;
        public static final int lbl_number = 2131231111;
        public static final int lbl_print = 2131231112;
        public static final int lbl_surname = 2131231113;
        public static final int linearLayout1 = 2131231120;
        public static final int ll_first = 2131231123;
        public static final int ll_header = 2131231124;
        public static final int ll_img = 2131231125;
        public static final int ll_piclayout = 2131231126;
        public static final int ll_radio = 2131231127;
        public static final int ll_reviewfirst = 2131231128;
        public static final int ll_reviewimg = 2131231129;
        public static final int ll_reviewsecond = 2131231130;
        public static final int ll_second = 2131231131;
        public static final int ll_survey = 2131231132;
        public static final int ll_third = 2131231133;
        public static final int ltfourteen = 2131231134;
        public static final int ltseven = 2131231135;
        public static final int mi_search = 2131231164;
        public static final int mydelmg = 2131231198;
        public static final int navigation_view = 2131231206;
        public static final int notassign = 2131231215;
        public static final int payout = 2131231248;
        public static final int pdfView = 2131231249;
        public static final int profView = 2131231256;
        public static final int progressBar = 2131231257;
        public static final int ratingBar = 2131231261;
        public static final int rdGroup = 2131231263;
        public static final int rdbBad = 2131231264;
        public static final int rdbExcellent = 2131231265;
        public static final int rdbGood = 2131231266;
        public static final int rdbNeutral = 2131231267;
        public static final int rdbPoor = 2131231268;
        public static final int report = 2131231270;
        public static final int reset = 2131231272;
        public static final int revcomments = 2131231273;
        public static final int reviewcase = 2131231275;
        public static final int reviewcat = 2131231276;
        public static final int reviewdate = 2131231277;
        public static final int reviewername = 2131231278;
        public static final int reviewerpic = 2131231279;
        public static final int reviewstar = 2131231280;
        public static final int revtablayout = 2131231281;
        public static final int scrollable_part = 2131231298;
        public static final int secondLayout = 2131231309;
        public static final int spClient = 2131231328;
        public static final int spRole = 2131231329;
        public static final int survlayout = 2131231354;
        public static final int table = 2131231356;
        public static final int tableLayout = 2131231357;
        public static final int textView = 2131231378;
        public static final int textView1 = 2131231379;
        public static final int textView2 = 2131231380;
        public static final int textView3 = 2131231381;
        public static final int textView4 = 2131231382;
        public static final int textView5 = 2131231383;
        public static final int textViewClient = 2131231384;
        public static final int textViewEmail = 2131231385;
        public static final int textViewForgot = 2131231386;
        public static final int textViewId = 2131231387;
        public static final int textViewLang = 2131231388;
        public static final int textViewLogin = 2131231389;
        public static final int textViewName = 2131231390;
        public static final int textViewPhone = 2131231391;
        public static final int textViewRegister = 2131231392;
        public static final int textViewRole = 2131231393;
        public static final int textViewUser = 2131231394;
        public static final int textViewUsername = 2131231395;
        public static final int tr_xx = 2131231413;
        public static final int tvCasenum = 2131231422;
        public static final int tvCategory = 2131231423;
        public static final int tvComplexity = 2131231424;
        public static final int tvCourt = 2131231425;
        public static final int tvEmail = 2131231426;
        public static final int tvLastHearing = 2131231427;
        public static final int tvLawyer = 2131231428;
        public static final int tvPetitioner = 2131231429;
        public static final int tvPhonenum = 2131231430;
        public static final int tvQuestion = 2131231431;
        public static final int tvRespondent = 2131231432;
        public static final int tvSmsnum = 2131231433;
        public static final int tvStatus = 2131231434;
        public static final int tvSubcat = 2131231435;
        public static final int tvTextCase = 2131231436;
        public static final int tvUserid = 2131231437;
        public static final int tvUsername = 2131231438;
        public static final int tvWinloss = 2131231439;
        public static final int tv_po_balance = 2131231440;
        public static final int tv_po_casenum = 2131231441;
        public static final int tv_po_incuredon = 2131231442;
        public static final int tv_po_username = 2131231443;
        public static final int tv_po_valid = 2131231444;
        public static final int txtView = 2131231445;
        public static final int user_profile = 2131231451;
        public static final int view_stub = 2131231454;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_login = 2131427356;
        public static final int activity_main = 2131427357;
        public static final int activity_pdf = 2131427358;
        public static final int activity_profile = 2131427359;
        public static final int activity_view_full_image = 2131427360;
        public static final int add_case = 2131427361;
        public static final int add_docs = 2131427362;
        public static final int add_email = 2131427363;
        public static final int add_fees = 2131427364;
        public static final int add_history = 2131427365;
        public static final int add_notes = 2131427366;
        public static final int add_phone = 2131427367;
        public static final int add_sms = 2131427368;
        public static final int app_base_layout = 2131427369;
        public static final int case_detail = 2131427370;
        public static final int case_list = 2131427371;
        public static final int change_password = 2131427372;
        public static final int client_profile = 2131427373;
        public static final int forgot_password = 2131427390;
        public static final int last_detail = 2131427391;
        public static final int last_header = 2131427392;
        public static final int last_header1 = 2131427393;
        public static final int lawyer_header = 2131427394;
        public static final int lawyer_list = 2131427395;
        public static final int nav_header_main = 2131427447;
        public static final int otp_confirm = 2131427463;
        public static final int pay_fees = 2131427464;
        public static final int payout_item = 2131427465;
        public static final int payout_table = 2131427466;
        public static final int review_details = 2131427467;
        public static final int review_header = 2131427468;
        public static final int survey_detail = 2131427473;
        public static final int survey_header = 2131427474;
        public static final int upd_case = 2131427475;
        public static final int upd_profpic = 2131427476;
        public static final int user_profile = 2131427477;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_main = 2131558400;
        public static final int menu_nav = 2131558401;
        public static final int menu_search = 2131558402;

        private menu() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131820555;
        public static final int AppTheme_AppBarOverlay = 2131820556;
        public static final int AppTheme_CustomTheme = 2131820557;
        public static final int AppTheme_NoActionBar = 2131820558;
        public static final int AppTheme_PopupOverlay = 2131820559;
        public static final int Base_Theme_Gumastha = 2131820638;
        public static final int Theme_Gumastha = 2131821106;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_foreground = 2131623937;
        public static final int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }
}
