/*
 * Gives each listed name a fixed int id, so code can pass, store or compare ids by name rather
 * than by number. Fields with an initializer are compile-time constants that the Java compiler
 * copies into each caller, so a caller keeps an old number until it is recompiled. Fields without
 * one are blank finals assigned in the static block at the end. Callers read those from this class
 * at run time, and such a read initializes the class if that has not happened yet. Down the list
 * the values rise by one, from 2131361792 at ALT to 2131363764 at zero_corner_chip, and the static
 * block supplies the numbers the blank finals leave out.
 */
package app.resources;

/**
 * Constants for view id resources.
 */
public final class ResourceIds {
    /**
     * ALT opens the run at 2131361792 and BOTTOM_END follows at 2131361793, so a field's value
     * works out as 2131361792 plus its position counted from zero, with blank finals counted too.
     * For example accelerate is the sixteenth field, so its value is 2131361792 + 15 = 2131361807.
     * This offset rule holds only as long as fields keep their places and the numbers stay in one
     * unbroken run.
     */
    public static final int ALT = 2131361792;
    public static final int BOTTOM_END = 2131361793;
    public static final int BOTTOM_START = 2131361794;
    public static final int CTRL = 2131361795;
    public static final int FUNCTION = 2131361796;
    public static final int META = 2131361797;
    public static final int NO_DEBUG = 2131361798;
    /**
     * Ok (2131361799) and ok (2131362976, further down) are different fields because Java
     * identifiers are case-sensitive. Writing one spelling in place of the other still compiles
     * and silently yields the other id. The same trap applies to checkBox and checkbox,
     * complaintIcon and complainticon, seekBar and seekbar, and webView and webview below.
     */
    public static final int Ok = 2131361799;
    public static final int SHIFT = 2131361800;
    public static final int SHOW_ALL = 2131361801;
    public static final int SHOW_PATH = 2131361802;
    public static final int SHOW_PROGRESS = 2131361803;
    public static final int SYM = 2131361804;
    public static final int TOP_END = 2131361805;
    public static final int TOP_START = 2131361806;
    /**
     * accelerate is the first lowercase name. Its value, 2131361807, follows TOP_START's
     * 2131361806 with no gap, so the all-caps names and the lowercase names share one continuous
     * run rather than two separate ranges.
     */
    public static final int accelerate = 2131361807;
    public static final int accept = 2131361808;
    public static final int acceptButton = 2131361809;
    public static final int acceptButtonOOP = 2131361810;
    public static final int acceptedAuctionPrice = 2131361811;
    public static final int acceptedOrderLayout = 2131361812;
    public static final int acceptedPhoneNumberTextView = 2131361813;
    public static final int acceptedTitleTextView = 2131361814;
    public static final int accessibility_action_clickable_span = 2131361815;
    /**
     * The numbered accessibility_custom_action_ fields are ordered by the text of their names, not
     * by the number in them, so _10 to _19 come between _1 and _2. Their values therefore do not
     * track the suffix: _0 is 2131361816 and _1 is 2131361817, but _2 is 2131361828 and _3 is
     * 2131361839. The id for action n cannot be computed as accessibility_custom_action_0 + n.
     * Code needing it has to name the field, for instance through an array or a switch over these
     * thirty-two fields.
     */
    public static final int accessibility_custom_action_0 = 2131361816;
    public static final int accessibility_custom_action_1 = 2131361817;
    public static final int accessibility_custom_action_10 = 2131361818;
    public static final int accessibility_custom_action_11 = 2131361819;
    public static final int accessibility_custom_action_12 = 2131361820;
    public static final int accessibility_custom_action_13 = 2131361821;
    public static final int accessibility_custom_action_14 = 2131361822;
    public static final int accessibility_custom_action_15 = 2131361823;
    public static final int accessibility_custom_action_16 = 2131361824;
    public static final int accessibility_custom_action_17 = 2131361825;
    public static final int accessibility_custom_action_18 = 2131361826;
    public static final int accessibility_custom_action_19 = 2131361827;
    /**
     * accessibility_custom_action_2, at 2131361828, sits eleven places after _1 at 2131361817,
     * because the ten two-digit names _10 to _19 lie in between.
     */
    public static final int accessibility_custom_action_2 = 2131361828;
    public static final int accessibility_custom_action_20 = 2131361829;
    public static final int accessibility_custom_action_21 = 2131361830;
    public static final int accessibility_custom_action_22 = 2131361831;
    public static final int accessibility_custom_action_23 = 2131361832;
    public static final int accessibility_custom_action_24 = 2131361833;
    public static final int accessibility_custom_action_25 = 2131361834;
    public static final int accessibility_custom_action_26 = 2131361835;
    public static final int accessibility_custom_action_27 = 2131361836;
    public static final int accessibility_custom_action_28 = 2131361837;
    public static final int accessibility_custom_action_29 = 2131361838;
    public static final int accessibility_custom_action_3 = 2131361839;
    public static final int accessibility_custom_action_30 = 2131361840;
    public static final int accessibility_custom_action_31 = 2131361841;
    public static final int accessibility_custom_action_4 = 2131361842;
    public static final int accessibility_custom_action_5 = 2131361843;
    public static final int accessibility_custom_action_6 = 2131361844;
    public static final int accessibility_custom_action_7 = 2131361845;
    public static final int accessibility_custom_action_8 = 2131361846;
    /**
     * accessibility_custom_action_9 closes the group at 2131361847. The group therefore covers
     * 2131361816 to 2131361847 inclusive, which is thirty-two values, and accountAvatarImageView
     * picks up at 2131361848.
     */
    public static final int accessibility_custom_action_9 = 2131361847;
    public static final int accountAvatarImageView = 2131361848;
    public static final int accountIdTextView = 2131361849;
    public static final int accountNameEditText = 2131361850;
    public static final int accountNameTextView = 2131361851;
    public static final int actImage = 2131361852;
    public static final int actTime = 2131361853;
    public static final int action0 = 2131361854;
    public static final int actionButton = 2131361855;
    public static final int actionClientDecline = 2131361856;
    public static final int actionClientDontRespond = 2131361857;
    /**
     * actionDown, actionDownUp and actionUp take 2131361858 to 2131361860. A == test against
     * actionDown matches only that exact number, so it does not also match actionDownUp, even
     * though one name begins with the other.
     */
    public static final int actionDown = 2131361858;
    public static final int actionDownUp = 2131361859;
    public static final int actionUp = 2131361860;
    public static final int action_bar = 2131361861;
    public static final int action_bar_activity_content = 2131361862;
    public static final int action_bar_container = 2131361863;
    public static final int action_bar_root = 2131361864;
    public static final int action_bar_spinner = 2131361865;
    public static final int action_bar_subtitle = 2131361866;
    public static final int action_bar_title = 2131361867;
    public static final int action_change_route_from_passenger = 2131361868;
    public static final int action_change_tariff = 2131361869;
    public static final int action_container = 2131361870;
    public static final int action_context_bar = 2131361871;
    public static final int action_divider = 2131361872;
    public static final int action_endpoints = 2131361873;
    public static final int action_image = 2131361874;
    public static final int action_luggage = 2131361875;
    public static final int action_menu_divider = 2131361876;
    public static final int action_menu_presenter = 2131361877;
    public static final int action_mode_bar = 2131361878;
    public static final int action_mode_bar_stub = 2131361879;
    public static final int action_mode_close_button = 2131361880;
    public static final int action_phone_order = 2131361881;
    public static final int action_show_map = 2131361882;
    public static final int action_text = 2131361883;
    public static final int actions = 2131361884;
    public static final int activity_chooser_view_content = 2131361885;
    /**
     * activity_main_swipe_refresh_layout (2131361886) and swipe_refresh_layout (2131363404,
     * further down) end in the same words but are separate ids. A view looked up by one of them is
     * not found under the other.
     */
    public static final int activity_main_swipe_refresh_layout = 2131361886;
    public static final int actualizationLayout = 2131361887;
    public static final int add = 2131361888;
    public static final int addCarButton = 2131361889;
    public static final int addCardButton = 2131361890;
    public static final int addNextAddressLayout = 2131361891;
    public static final int addNumberButton = 2131361892;
    public static final int addToBlackList = 2131361893;
    public static final int addToBlackListSwitch = 2131361894;
    public static final int addToBlackListTxv = 2131361895;
    public static final int additionalPhotoBlock = 2131361896;
    public static final int addrPathListView = 2131361897;
    public static final int addressEditText = 2131361898;
    public static final int addressEditTextParent = 2131361899;
    public static final int addressFromLayout = 2131361900;
    public static final int addressFromTextView = 2131361901;
    public static final int addressFromValue = 2131361902;
    public static final int addressItemTextView = 2131361903;
    public static final int addressListItemImageView = 2131361904;
    public static final int addressListView = 2131361905;
    public static final int addressMainTextLayout = 2131361906;
    public static final int addressMainTextView = 2131361907;
    public static final int addressToImageView = 2131361908;
    public static final int addressToLayout = 2131361909;
    public static final int addressToTextView = 2131361910;
    public static final int addressTxv = 2131361911;
    public static final int addressesRouteTripCompleted = 2131361912;
    public static final int adjust_height = 2131361913;
    public static final int adjust_width = 2131361914;
    /**
     * The adress names spelled with one d are separate from the address names above. For example
     * adressFromValue is 2131361917 while addressFromValue is 2131361902, so a reference must use
     * the exact spelling of the field it means.
     */
    public static final int adressFromImageView = 2131361915;
    public static final int adressFromTextViewOOP = 2131361916;
    public static final int adressFromValue = 2131361917;
    public static final int adressFromValueDetails = 2131361918;
    public static final int adressToImageView = 2131361919;
    public static final int adressToTextViewOOP = 2131361920;
    public static final int adressTopPanel = 2131361921;
    public static final int alertTitle = 2131361922;
    public static final int aligned = 2131361923;
    public static final int all = 2131361924;
    public static final int allDistTextView = 2131361925;
    public static final int allStates = 2131361926;
    /**
     * alreadyTakenTextViewFRD and alreadyTakenTextViewMD differ only in their suffix and hold
     * 2131361927 and 2131361928. The same FRD/MD pairing recurs in the departure, deleteButton,
     * endGuideLine and totalSeats fields, and each pair holds two distinct ids.
     */
    public static final int alreadyTakenTextViewFRD = 2131361927;
    public static final int alreadyTakenTextViewMD = 2131361928;
    public static final int alreadyTakenValueFRD = 2131361929;
    public static final int alreadyTakenValueMD = 2131361930;
    public static final int always = 2131361931;
    public static final int amountTextView = 2131361932;
    public static final int amountValueTextView = 2131361933;
    public static final int amu_text = 2131361934;
    public static final int androidPriceLayout = 2131361935;
    public static final int animDots = 2131361936;
    public static final int animLayout = 2131361937;
    public static final int animateToEnd = 2131361938;
    public static final int animateToStart = 2131361939;
    public static final int anotherEditText = 2131361940;
    public static final int answerLayout = 2131361941;
    public static final int antiClockwise = 2131361942;
    public static final int anticipate = 2131361943;
    public static final int valtavanLayout = 2131361944;
    public static final int valtavan_widget_logo = 2131361945;
    public static final int approveAccountButton = 2131361946;
    public static final int approveAccountTextView = 2131361947;
    public static final int approximate_price = 2131361948;
    public static final int appwidget_text = 2131361949;
    public static final int arc = 2131361950;
    public static final int arrowImageView = 2131361951;
    public static final int asConfigured = 2131361952;
    public static final int async = 2131361953;
    public static final int auctionBgLayout = 2131361954;
    public static final int auctionDescriptionTextView = 2131361955;
    public static final int auctionHammer = 2131361956;
    public static final int auctionPriceLayout = 2131361957;
    public static final int auctionPriceTextView = 2131361958;
    public static final int auctionTextView = 2131361959;
    public static final int auction_price = 2131361960;
    public static final int auth_logo = 2131361961;
    public static final int auto = 2131361962;
    public static final int autoClassLayout = 2131361963;
    public static final int autoClassText = 2131361964;
    public static final int autoComplete = 2131361965;
    public static final int autoCompleteToEnd = 2131361966;
    public static final int autoCompleteToStart = 2131361967;
    public static final int autoInputCodeTextView = 2131361968;
    public static final int autoPaymentLayout = 2131361969;
    public static final int autoRangeTxt = 2131361970;
    public static final int autoTake = 2131361971;
    public static final int autoTakeComment = 2131361972;
    public static final int autoTakeDetails = 2131361973;
    public static final int autoTakeHelperTv = 2131361974;
    public static final int autoTakeHint = 2131361975;
    public static final int autoTextView = 2131361976;
    public static final int automatic = 2131361977;
    public static final int avatarImageView = 2131361978;
    public static final int avatarImageViewMinibusItem = 2131361979;
    public static final int avatarImageViewMinibusItemDetails = 2131361980;
    public static final int backButton = 2131361981;
    public static final int backFab = 2131361982;
    public static final int backImageView = 2131361983;
    public static final int backRecommendationButton = 2131361984;
    public static final int back_route_btn = 2131361985;
    public static final int background = 2131361986;
    /**
     * backgroundLayout is declared without a value and receives 2131361987 in the static block,
     * the number between background (2131361986) and backgroundRelativeLayout (2131361988). It is
     * not a compile-time constant, so callers read it from this class at run time rather than
     * having it copied in. Reading it initializes this class if needed. A switch also cannot use
     * it as a case label, whereas case ResourceIds.background compiles.
     */
    public static final int backgroundLayout;
    public static final int backgroundRelativeLayout = 2131361988;
    public static final int badgeTextView = 2131361989;
    public static final int badgesForSaleLL = 2131361990;
    public static final int badgesSale = 2131361991;
    public static final int badgesSaleDA = 2131361992;
    public static final int balanceCardView = 2131361993;
    public static final int balanceManagement = 2131361994;
    public static final int balanceManagementLayout = 2131361995;
    public static final int balanceReport = 2131361996;
    public static final int balanceTextView = 2131361997;
    public static final int balanceValueTextView = 2131361998;
    public static final int balance_control_ll = 2131361999;
    public static final int barrier = 2131362000;
    public static final int baseline = 2131362001;
    public static final int beginOnFirstDraw = 2131362002;
    public static final int beginning = 2131362003;
    public static final int bestChoice = 2131362004;
    public static final int birthEditText = 2131362005;
    public static final int birthdayLayout = 2131362006;
    public static final int birthdayTextView = 2131362007;
    public static final int blockImageView = 2131362008;
    public static final int blockedTextView_ll = 2131362009;
    public static final int blocking = 2131362010;
    public static final int bonusAcceptedOrder = 2131362011;
    public static final int bonusBalanceIv = 2131362012;
    public static final int bonusBalanceLayout = 2131362013;
    public static final int bonusBalanceTextView = 2131362014;
    public static final int bonusOrder = 2131362015;
    public static final int bonusTextView = 2131362016;
    public static final int bottom = 2131362017;
    public static final int bottomButtonsLayout = 2131362018;
    public static final int bottomLayouts = 2131362019;
    public static final int bottomViewsLayout = 2131362020;
    public static final int bottom_gray_line = 2131362021;
    public static final int bottom_wrapper_left = 2131362022;
    public static final int bottom_wrapper_left_text = 2131362023;
    public static final int bottom_wrapper_right = 2131362024;
    public static final int bounce = 2131362025;
    public static final int bounceBoth = 2131362026;
    public static final int bounceEnd = 2131362027;
    public static final int bounceStart = 2131362028;
    public static final int box_count = 2131362029;
    public static final int browser_actions_header_text = 2131362030;
    public static final int browser_actions_menu_item_icon = 2131362031;
    public static final int browser_actions_menu_item_text = 2131362032;
    public static final int browser_actions_menu_items = 2131362033;
    public static final int browser_actions_menu_view = 2131362034;
    public static final int bt_corp_info = 2131362035;
    public static final int bt_increase_urgent = 2131362036;
    public static final int btnAddAutoShow = 2131362037;
    public static final int btnCalculate = 2131362038;
    public static final int btnCancel = 2131362039;
    public static final int btnCompanionsChoiceDriver = 2131362040;
    public static final int btnCompanionsChoicePassenger = 2131362041;
    public static final int btnFailureFinishedOrder = 2131362042;
    /**
     * The discount buttons are listed by the spelling of their names, not by percentage:
     * btnFiftyPercent is 2131362043, btnFivePercent 2131362044, btnOneHundredPercent 2131362046,
     * btnTenPercent 2131362049 and btnTwentyPercent 2131362050. Their order and spacing say
     * nothing about the amount. The tvPriceWith...PercentDiscount fields further down follow the
     * same Fifty, Five, OneHundred, Ten, Twenty order.
     */
    public static final int btnFiftyPercent = 2131362043;
    public static final int btnFivePercent = 2131362044;
    public static final int btnModifyOrder = 2131362045;
    public static final int btnOneHundredPercent = 2131362046;
    public static final int btnShowCreateOrderDlg = 2131362047;
    public static final int btnSuccessFinishedOrder = 2131362048;
    public static final int btnTenPercent = 2131362049;
    public static final int btnTwentyPercent = 2131362050;
    public static final int btnUndefinedFinishedOrder = 2131362051;
    /**
     * btn_ready and btn_wait (2131362052 and 2131362053) come after every btn name in camel case.
     * The underscore character sorts after the uppercase letters that follow btn in those names.
     */
    public static final int btn_ready = 2131362052;
    public static final int btn_wait = 2131362053;
    public static final int bubble_delete = 2131362054;
    public static final int bubble_description = 2131362055;
    public static final int bubble_image = 2131362056;
    public static final int bubble_moreinfo = 2131362057;
    public static final int bubble_subdescription = 2131362058;
    public static final int bubble_title = 2131362059;
    public static final int businessTaxiCheckBox = 2131362060;
    public static final int button = 2131362061;
    public static final int button9 = 2131362062;
    public static final int buttonAddrPath2 = 2131362063;
    public static final int buttonPanel = 2131362064;
    public static final int buttonProgressBar = 2131362065;
    public static final int button_capture = 2131362066;
    public static final int buttonsLayout = 2131362067;
    public static final int cache_measures = 2131362068;
    public static final int callButton = 2131362069;
    public static final int callButtonBg = 2131362070;
    public static final int callButtonCommentTextView = 2131362071;
    public static final int callButtonImageView = 2131362072;
    public static final int callButtonRelativeLayout = 2131362073;
    public static final int callButtonText = 2131362074;
    public static final int callButtonTextLayout = 2131362075;
    public static final int callCenterTextView = 2131362076;
    public static final int callImageView = 2131362077;
    public static final int callTaxiLayout = 2131362078;
    public static final int callToClientLayout = 2131362079;
    public static final int callToClientLayoutIcon = 2131362080;
    public static final int callToClientLayoutText = 2131362081;
    public static final int callToDriverButton = 2131362082;
    public static final int call_ll = 2131362083;
    public static final int cameraLayout = 2131362084;
    public static final int cameraStream = 2131362085;
    public static final int cancel = 2131362086;
    public static final int cancelAuction = 2131362087;
    public static final int cancelImageView = 2131362088;
    public static final int cancelLayout = 2131362089;
    public static final int cancel_action = 2131362090;
    public static final int cancel_button = 2131362091;
    public static final int carCheckBox = 2131362092;
    public static final int carClassTextView = 2131362093;
    public static final int carData = 2131362094;
    public static final int carImageViewSDL = 2131362095;
    public static final int carInfoLayout = 2131362096;
    public static final int carListView = 2131362097;
    public static final int carMarkTextView = 2131362098;
    public static final int carModel = 2131362099;
    public static final int carNameTextView = 2131362100;
    public static final int carNotFoundLayout = 2131362101;
    public static final int carNumberTextView = 2131362102;
    public static final int carTypeAcceptButton = 2131362103;
    public static final int carTypeSpinner = 2131362104;
    public static final int car_mark_layout = 2131362105;
    public static final int car_model_layout = 2131362106;
    public static final int cardButton = 2131362107;
    public static final int cardButtonLayout = 2131362108;
    public static final int cardImage = 2131362109;
    public static final int cardInfoLayout = 2131362110;
    public static final int cardItemImageView = 2131362111;
    public static final int cardLayoutFRTOI = 2131362112;
    public static final int cardLayoutRMI = 2131362113;
    public static final int cardTypeText = 2131362114;
    public static final int cardView = 2131362115;
    public static final int cardViewCMRI = 2131362116;
    public static final int cardViewCancel = 2131362117;
    public static final int cardViewFRTOI = 2131362118;
    public static final int cardViewRMI = 2131362119;
    public static final int card_mark = 2131362120;
    public static final int carryVelocity = 2131362121;
    public static final int carsLayout = 2131362122;
    public static final int carsListView = 2131362123;
    public static final int carsProgressBar = 2131362124;
    public static final int cashCheckBox = 2131362125;
    public static final int cashTransferButton = 2131362126;
    public static final int cashlessCardView = 2131362127;
    public static final int cashlessFastImageView = 2131362128;
    public static final int cashlessImageView = 2131362129;
    public static final int cashlessLayout = 2131362130;
    public static final int cashlessTextView = 2131362131;
    public static final int cashless_hint = 2131362132;
    public static final int cbtn = 2131362133;
    public static final int center = 2131362134;
    public static final int centerCrop = 2131362135;
    public static final int centerInside = 2131362136;
    public static final int centerShim = 2131362137;
    public static final int center_horizontal = 2131362138;
    public static final int center_vertical = 2131362139;
    public static final int chain = 2131362140;
    public static final int chains = 2131362141;
    public static final int changeAreaTxv = 2131362142;
    public static final int changeCameraButton = 2131362143;
    public static final int changeNumberEditText = 2131362144;
    public static final int change_city = 2131362145;
    public static final int change_language = 2131362146;
    public static final int change_number = 2131362147;
    public static final int change_photo = 2131362148;
    public static final int change_range = 2131362149;
    public static final int checkBox = 2131362150;
    public static final int checkBox6 = 2131362151;
    public static final int checkBoxMinibusItem = 2131362152;
    public static final int checkBoxesBodyLayout = 2131362153;
    public static final int checkBoxesLayout = 2131362154;
    public static final int checkBoxesListView = 2131362155;
    public static final int checkBoxesProgressBar = 2131362156;
    public static final int checkHeldAmount = 2131362157;
    public static final int checkLayout = 2131362158;
    public static final int checkLinearLayoutMinibusItem = 2131362159;
    public static final int checkMark = 2131362160;
    public static final int checkOutTimeTextView = 2131362161;
    public static final int checkOutTimeValue = 2131362162;
    /**
     * checkbox (2131362163) and checkBox (2131362150) differ only in the case of one letter. The
     * compiler accepts either spelling, so a wrong case still compiles and selects the other id.
     * checkBox6 and checkBoxMinibusItem share the checkBox spelling, not this one.
     */
    public static final int checkbox = 2131362163;
    public static final int checked = 2131362164;
    public static final int chip = 2131362165;
    public static final int chip1 = 2131362166;
    public static final int chip2 = 2131362167;
    public static final int chip3 = 2131362168;
    public static final int chip_group = 2131362169;
    /**
     * As a blank final, chooseNavItem cannot serve as an annotation element value or as part of
     * another field's constant expression, since both need a value known at compile time. Its
     * number, 2131362170, is assigned in the static block and sits between chip_group (2131362169)
     * and chooseOrderType (2131362171).
     */
    public static final int chooseNavItem;
    public static final int chooseOrderType = 2131362171;
    public static final int choose_language_layout = 2131362172;
    public static final int chronometer = 2131362173;
    public static final int circle_center = 2131362174;
    public static final int cityChBox = 2131362175;
    public static final int cityEditText = 2131362176;
    public static final int cityFromEditText = 2131362177;
    public static final int cityLayout = 2131362178;
    public static final int cityListView = 2131362179;
    public static final int cityTextView = 2131362180;
    public static final int cityToEditText = 2131362181;
    public static final int clCompanionsMainLayout = 2131362182;
    public static final int classIcon = 2131362183;
    public static final int classImageView = 2131362184;
    public static final int classLayout = 2131362185;
    public static final int classTextView = 2131362186;
    public static final int clearAddressToImageView = 2131362187;
    public static final int clearFrom = 2131362188;
    public static final int clearImageViewLayout = 2131362189;
    public static final int clearIntermediateAddressImageView = 2131362190;
    public static final int clear_text = 2131362191;
    public static final int clientDeclineButton = 2131362192;
    public static final int clientDontRespondButton = 2131362193;
    public static final int clientLocation = 2131362194;
    public static final int clientNameTextView = 2131362195;
    public static final int clip_horizontal = 2131362196;
    public static final int clip_vertical = 2131362197;
    public static final int clockwise = 2131362198;
    public static final int close = 2131362199;
    public static final int closeButtonChangeCountSeats = 2131362200;
    public static final int closeButtonDatesPanel = 2131362201;
    /**
     * The RequestPanel names are split between the two kinds of field. closeButtonRequestPanel,
     * countSeatsValueRequestPanel, minusButtonRequestPanel and plusButtonRequestPanel are blank
     * finals set in the static block. coordinatorLayoutRequestPanel (2131362263),
     * lineCloseRequestPanel (2131362749) and redMessageRequestPanel (2131363203) carry their
     * values inline. A switch over the panel's ids can list only the inline three as case labels,
     * so the other four need if comparisons. closeButtonRequestPanel itself is 2131362202.
     */
    public static final int closeButtonRequestPanel;
    public static final int closeDoneOrder = 2131362203;
    public static final int closeDoneOrder1 = 2131362204;
    public static final int closeDoneText = 2131362205;
    public static final int closeImageView = 2131362206;
    public static final int closeImgv = 2131362207;
    public static final int closePaymentLayout = 2131362208;
    public static final int closeStopAuto = 2131362209;
    public static final int closeText = 2131362210;
    /**
     * close_img gets 2131362211 in the static block, while close_img_alert right after it is the
     * inline constant 2131362212. So close_img is resolved at run time, whereas close_img_alert is
     * copied into callers when they compile.
     */
    public static final int close_img;
    public static final int close_img_alert = 2131362212;
    public static final int closest = 2131362213;
    public static final int coil_request_manager = 2131362214;
    public static final int coinForSale = 2131362215;
    public static final int coinForSaleDA = 2131362216;
    public static final int collapseActionView = 2131362217;
    public static final int collectionPointLineView = 2131362218;
    public static final int collectionPointValue = 2131362219;
    public static final int collectionPointValueCM = 2131362220;
    public static final int collectionPointValueSpecifyDialog = 2131362221;
    public static final int com_facebook_body_frame = 2131362222;
    public static final int com_facebook_button_xout = 2131362223;
    public static final int com_facebook_device_auth_instructions = 2131362224;
    public static final int com_facebook_fragment_container = 2131362225;
    public static final int com_facebook_login_fragment_progress_bar = 2131362226;
    public static final int com_facebook_smart_instructions_0 = 2131362227;
    public static final int com_facebook_smart_instructions_or = 2131362228;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131362229;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131362230;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131362231;
    public static final int comfortTaxiCheckBox = 2131362232;
    public static final int commentImageViewOOP = 2131362233;
    /**
     * commentTextView (2131362234, set in the static block) and commentTextViewOOP (2131362235,
     * inline) are neighbours of different kinds. If both values were changed and only this class
     * recompiled, older callers would read the new commentTextView but keep the old
     * commentTextViewOOP.
     */
    public static final int commentTextView;
    public static final int commentTextViewOOP = 2131362235;
    public static final int commissionPriceTextView = 2131362236;
    public static final int complaintIcon = 2131362237;
    public static final int complaintLayout = 2131362238;
    public static final int complaintText = 2131362239;
    /**
     * complainticon, complaintlayout and complainttext are lowercase twins of complaintIcon,
     * complaintLayout and complaintText above, but as identifiers they are unrelated. For example
     * complaintIcon is 2131362237 while complainticon is 2131362240.
     */
    public static final int complainticon = 2131362240;
    public static final int complaintlayout = 2131362241;
    public static final int complaintsButton = 2131362242;
    public static final int complainttext = 2131362243;
    public static final int compress = 2131362244;
    public static final int compressedImage = 2131362245;
    public static final int compressedImage2 = 2131362246;
    public static final int compressedImage3 = 2131362247;
    public static final int confirm_badge = 2131362248;
    public static final int confirm_button = 2131362249;
    public static final int confirmation_code = 2131362250;
    public static final int constraint = 2131362251;
    /**
     * contactsButton is assigned 2131362252 during class initialization. Java's
     * class-initialization rules make the values written by a static initializer visible to any
     * thread that later uses the class. Readers on other threads therefore see 2131362252, not the
     * default 0, with no extra synchronization.
     */
    public static final int contactsButton;
    public static final int container = 2131362253;
    public static final int content = 2131362254;
    public static final int contentLayout = 2131362255;
    public static final int contentPanel = 2131362256;
    public static final int contentTextView = 2131362257;
    public static final int contiguous = 2131362258;
    public static final int continuousVelocity = 2131362259;
    public static final int controls_shadow = 2131362260;
    public static final int controls_wrapper = 2131362261;
    public static final int coordinator = 2131362262;
    public static final int coordinatorLayoutRequestPanel = 2131362263;
    public static final int coordinator_layout = 2131362264;
    public static final int corpClientImg = 2131362265;
    public static final int corpLayout = 2131362266;
    public static final int corpNumber = 2131362267;
    public static final int corpOrderView = 2131362268;
    public static final int corpOrdersCheckBox = 2131362269;
    public static final int corpSign = 2131362270;
    public static final int corpSwitch = 2131362271;
    public static final int corpWeb = 2131362272;
    public static final int corp_exclamation_icon = 2131362273;
    public static final int corp_warn_layout = 2131362274;
    public static final int cos = 2131362275;
    public static final int countDeliveryTextView = 2131362276;
    public static final int countDriverTextView = 2131362277;
    public static final int countParcelRequestImageView = 2131362278;
    public static final int countParcelRequestValue = 2131362279;
    public static final int countParcelTextView = 2131362280;
    public static final int countPlacesRequestImageView = 2131362281;
    public static final int countPlacesRequestTextView = 2131362282;
    public static final int countPlacesRequestValue = 2131362283;
    public static final int countPlacesValue = 2131362284;
    public static final int countPlacesValueDetails = 2131362285;
    /**
     * countQueueTextDBS (2131362286) and selectTimeButtonDBS (2131363295) are set in the static
     * block. lineBottomDBS (2131362746), despite the same DBS ending, is an inline constant. The
     * suffix does not show which kind a field is; only its declaration does.
     */
    public static final int countQueueTextDBS;
    public static final int countSeatsValue = 2131362287;
    public static final int countSeatsValueChangeCountSeats = 2131362288;
    /**
     * countSeatsValue (2131362287), countSeatsValueChangeCountSeats (2131362288) and
     * countSeatsValueRequestPanel (2131362289, set in the static block) are three distinct ids
     * that share a stem. A lookup that dropped the suffix would merge them.
     */
    public static final int countSeatsValueRequestPanel;
    public static final int counter = 2131362290;
    public static final int counterNumber = 2131362291;
    public static final int counterclockwise = 2131362292;
    public static final int createMinibusButton = 2131362293;
    public static final int createMinibusButtonToo = 2131362294;
    public static final int createMinibusLayout = 2131362295;
    public static final int createOrderLayout = 2131362296;
    /**
     * createRequestButton is set to 2131362297 in the static block, filling the place between
     * createOrderLayout (2131362296) and createRouteCRMI (2131362298). Because it is not a
     * constant variable, an expression such as createRequestButton + 1 is evaluated at run time
     * rather than folded by the compiler.
     */
    public static final int createRequestButton;
    public static final int createRouteCRMI = 2131362298;
    public static final int created_on = 2131362299;
    public static final int ctrlArrivalPoint = 2131362300;
    public static final int ctrlAuto = 2131362301;
    public static final int ctrlAutoContainer = 2131362302;
    public static final int ctrlAutoList = 2131362303;
    public static final int ctrlCompanionOrder = 2131362304;
    public static final int ctrlDateTimePanel = 2131362305;
    public static final int ctrlDeparturePoint = 2131362306;
    public static final int ctrlNote = 2131362307;
    public static final int ctrlOrderDescription = 2131362308;
    public static final int ctrlOrderDescriptionContainer = 2131362309;
    public static final int ctrlOrderEditPopup = 2131362310;
    public static final int ctrlOwnerTitle = 2131362311;
    public static final int ctrlPrice = 2131362312;
    public static final int ctrlTravelDate = 2131362313;
    public static final int ctrlTravelDateTime = 2131362314;
    public static final int ctrlTravelPrice = 2131362315;
    public static final int ctrlTravelPriceIcon = 2131362316;
    public static final int ctrlTravelTime = 2131362317;
    public static final int ctrlUserpickImage = 2131362318;
    public static final int currentState = 2131362319;
    public static final int custom = 2131362320;
    public static final int customPanel = 2131362321;
    public static final int cut = 2131362322;
    public static final int dark = 2131362323;
    public static final int dataLayout = 2131362324;
    public static final int dateTextView = 2131362325;
    public static final int date_picker_actions = 2131362326;
    public static final int dayAfterTomorrowRecyclerView = 2131362327;
    public static final int dayAfterTomorrowTextView = 2131362328;
    public static final int dayItemRecyclerView = 2131362329;
    public static final int dayTitleItemTextView = 2131362330;
    public static final int debugLayout = 2131362331;
    public static final int debugTextView = 2131362332;
    public static final int decelerate = 2131362333;
    public static final int decelerateAndComplete = 2131362334;
    public static final int declineAlertText = 2131362335;
    public static final int decor_content_parent = 2131362336;
    public static final int default_activity_button = 2131362337;
    public static final int defer_1_hour = 2131362338;
    public static final int delLayout = 2131362339;
    public static final int delPriceTextView = 2131362340;
    public static final int delete = 2131362341;
    public static final int deleteAccountLayout = 2131362342;
    public static final int deleteButtonFRD = 2131362343;
    public static final int deleteButtonMD = 2131362344;
    public static final int deleteFromTextView = 2131362345;
    public static final int deleteOrderTextView = 2131362346;
    public static final int deleteReasonTextView = 2131362347;
    public static final int delete_account = 2131362348;
    public static final int deletedTextView = 2131362349;
    public static final int deliveryImageView = 2131362350;
    public static final int deliveryItemImageView = 2131362351;
    public static final int deliveryLayout = 2131362352;
    public static final int deliveryNumber = 2131362353;
    public static final int deliveryOrderCheckBox = 2131362354;
    public static final int deliverySwitch = 2131362355;
    public static final int deliveryTextView = 2131362356;
    public static final int delivery_exclamation_icon = 2131362357;
    public static final int deltaRelative = 2131362358;
    public static final int denyBadge = 2131362359;
    public static final int departureTextViewFRD = 2131362360;
    public static final int departureTextViewMD = 2131362361;
    public static final int departureValueFRD = 2131362362;
    public static final int departureValueMD = 2131362363;
    public static final int dependency_ordering = 2131362364;
    public static final int desc = 2131362365;
    public static final int descLayout = 2131362366;
    public static final int descTextView = 2131362367;
    public static final int descTitle = 2131362368;
    public static final int descripTextView = 2131362369;
    public static final int descriptionAutoCompleteTextView = 2131362370;
    /**
     * descriptionEditText holds 2131362371 once the static block has run, between
     * descriptionAutoCompleteTextView (2131362370) and descriptionLayout (2131362372). Its
     * declaration has no initializer, so any second assignment, including a repeated one in the
     * static block, is a compile error, and the value cannot change after initialization.
     */
    public static final int descriptionEditText;
    public static final int descriptionLayout = 2131362372;
    public static final int design_bottom_sheet = 2131362373;
    public static final int design_menu_item_action_area = 2131362374;
    public static final int design_menu_item_action_area_stub = 2131362375;
    public static final int design_menu_item_text = 2131362376;
    public static final int design_navigation_view = 2131362377;
    public static final int destLayout = 2131362378;
    public static final int destinationLayout = 2131362379;
    public static final int destinationText = 2131362380;
    public static final int detailsOrderCardViewOOP = 2131362381;
    public static final int dialog_button = 2131362382;
    public static final int dimensions = 2131362383;
    public static final int direct = 2131362384;
    public static final int directionImageView = 2131362385;
    public static final int disLikeIcon = 2131362386;
    public static final int disLikeLayout = 2131362387;
    public static final int disableHome = 2131362388;
    public static final int disableIntraAutoTransition = 2131362389;
    public static final int disablePostScroll = 2131362390;
    public static final int disableScroll = 2131362391;
    public static final int discard = 2131362392;
    public static final int discountRadioGroup = 2131362393;
    public static final int disjoint = 2131362394;
    public static final int dislikeButton = 2131362395;
    public static final int dislikeButtonTextView = 2131362396;
    public static final int dispTextView = 2131362397;
    public static final int dispetchText = 2131362398;
    public static final int dispetchTextView = 2131362399;
    public static final int display_always = 2131362400;
    public static final int distanceLayout = 2131362401;
    public static final int distanceTextView = 2131362402;
    public static final int distanceTopPanel = 2131362403;
    public static final int doubleRipple = 2131362404;
    public static final int downPanelInfo = 2131362405;
    public static final int downPanelInfoButton = 2131362406;
    public static final int downPanelInfoText1 = 2131362407;
    public static final int downPanelInfoText2 = 2131362408;
    public static final int downPanelInfoText3 = 2131362409;
    public static final int dragAnticlockwise = 2131362410;
    public static final int dragClockwise = 2131362411;
    public static final int dragDown = 2131362412;
    public static final int dragEnd = 2131362413;
    public static final int dragLeft = 2131362414;
    public static final int dragRight = 2131362415;
    public static final int dragStart = 2131362416;
    public static final int dragUp = 2131362417;
    public static final int drag_item = 2131362418;
    public static final int drawLayout = 2131362419;
    public static final int drawNumber = 2131362420;
    public static final int drawSwitch = 2131362421;
    public static final int draw_exclamation_icon = 2131362422;
    public static final int drawerLayout = 2131362423;
    public static final int driverAddToBlacklistImageView = 2131362424;
    public static final int driverModeLayout = 2131362425;
    public static final int driverModeTextView = 2131362426;
    public static final int driverNameDoneTextView = 2131362427;
    public static final int driverNameTextView = 2131362428;
    public static final int driverNotArrivedLayout = 2131362429;
    public static final int driverNotArrivedTextView = 2131362430;
    public static final int driverPhoneDoneImageView = 2131362431;
    public static final int driverPhoneLayout = 2131362432;
    public static final int driverPreferfeeTextView = 2131362433;
    public static final int driverReportsCardView = 2131362434;
    public static final int driverRouteTripeSeatsCountTxv = 2131362435;
    public static final int driversListView = 2131362436;
    public static final int dropdown_editable = 2131362437;
    public static final int dropdown_menu = 2131362438;
    public static final int dropdown_noneditable = 2131362439;
    public static final int easeIn = 2131362440;
    public static final int easeInOut = 2131362441;
    public static final int easeOut = 2131362442;
    public static final int east = 2131362443;
    public static final int economyTaxiCheckedCheckBox = 2131362444;
    public static final int edit = 2131362445;
    public static final int editAccountNameFab = 2131362446;
    /**
     * The numbered editText fields follow the spelling of the number, not its size. editText is
     * 2131362447, editText10 is 2131362448 and editText7 is 2131362454. Suffixes such as 8 or 13
     * have no field here, and no number is held back for them because the run has no gaps.
     */
    public static final int editText = 2131362447;
    public static final int editText10 = 2131362448;
    public static final int editText11 = 2131362449;
    public static final int editText12 = 2131362450;
    public static final int editText16 = 2131362451;
    public static final int editText17 = 2131362452;
    public static final int editText18 = 2131362453;
    public static final int editText7 = 2131362454;
    public static final int editText9 = 2131362455;
    public static final int editTextCarClass = 2131362456;
    public static final int edit_draw_pencel = 2131362457;
    public static final int edit_query = 2131362458;
    public static final int edittext_dropdown_editable = 2131362459;
    public static final int edittext_dropdown_noneditable = 2131362460;
    public static final int elastic = 2131362461;
    public static final int emptyAutoListTextView = 2131362462;
    public static final int emptyListTextView = 2131362463;
    public static final int emptyListTextViewDriverAccepted = 2131362464;
    public static final int emptyTariffTextView = 2131362465;
    public static final int end = 2131362466;
    public static final int endGuideLineFRD = 2131362467;
    public static final int endGuideLineMD = 2131362468;
    public static final int endGuideLineMR = 2131362469;
    public static final int endGuideLineNDP = 2131362470;
    public static final int endGuideLineOOP = 2131362471;
    public static final int endText = 2131362472;
    public static final int endToStart = 2131362473;
    public static final int end_padder = 2131362474;
    public static final int englishButton = 2131362475;
    public static final int englishLanguageButton = 2131362476;
    public static final int enterAlways = 2131362477;
    public static final int enterAlwaysCollapsed = 2131362478;
    public static final int errorEditText = 2131362479;
    public static final int errorTryLaterTextView = 2131362480;
    public static final int estimatedPriceTextView = 2131362481;
    public static final int exitUntilCollapsed = 2131362482;
    public static final int exit_btn = 2131362483;
    public static final int expand_activities_button = 2131362484;
    public static final int expanded_image = 2131362485;
    public static final int expanded_menu = 2131362486;
    public static final int fabEdit = 2131362487;
    public static final int fabMyLoc = 2131362488;
    public static final int fabMyRoute = 2131362489;
    public static final int fade = 2131362490;
    public static final int faqTxv = 2131362491;
    public static final int faql = 2131362492;
    public static final int fastTakeItem = 2131362493;
    public static final int fastTakeLayout = 2131362494;
    public static final int fastTakeText = 2131362495;
    public static final int favIcon = 2131362496;
    public static final int favLayout = 2131362497;
    public static final int favText = 2131362498;
    public static final int fb = 2131362499;
    public static final int feedModeLayout = 2131362500;
    public static final int feedSoundSwitch = 2131362501;
    public static final int feed_settings_switcher = 2131362502;
    public static final int fellowshipTabHost = 2131362503;
    public static final int fill = 2131362504;
    public static final int fill_horizontal = 2131362505;
    public static final int fill_vertical = 2131362506;
    public static final int filled = 2131362507;
    public static final int fineLayout = 2131362508;
    public static final int fioTextView = 2131362509;
    public static final int fireIcon = 2131362510;
    public static final int fireIconTextView = 2131362511;
    public static final int firstLayoutDSA = 2131362512;
    public static final int firstNumberTextView = 2131362513;
    public static final int firstRadioButton = 2131362514;
    public static final int firstTextViewDSA = 2131362515;
    public static final int fitCenter = 2131362516;
    public static final int fitEnd = 2131362517;
    public static final int fitStart = 2131362518;
    public static final int fitToContents = 2131362519;
    public static final int fitXY = 2131362520;
    public static final int fixText = 2131362521;
    public static final int fixed = 2131362522;
    public static final int flashButton = 2131362523;
    public static final int flightButtonMD = 2131362524;
    public static final int flip = 2131362525;
    public static final int floating = 2131362526;
    public static final int footerDrawer = 2131362527;
    public static final int footerLayout = 2131362528;
    public static final int forAmountTextView = 2131362529;
    public static final int forAmountValue = 2131362530;
    public static final int forever = 2131362531;
    public static final int forgetLayout = 2131362532;
    public static final int formFlightButton = 2131362533;
    public static final int fragment = 2131362534;
    public static final int fragment_container_view_tag = 2131362535;
    public static final int frameLayoutContainer = 2131362536;
    public static final int frame_cloud = 2131362537;
    public static final int freeOrdersTextView = 2131362538;
    public static final int frequentReferralsConstraintLayout = 2131362539;
    public static final int frequentReferralsItemValue = 2131362540;
    public static final int frequentReferralsLayout = 2131362541;
    public static final int frequentReferralsTextView = 2131362542;
    public static final int fromImageViewRMD = 2131362543;
    public static final int fromLayout = 2131362544;
    public static final int fromLayoutMHI = 2131362545;
    public static final int fromLineView = 2131362546;
    public static final int fromNotificationView = 2131362547;
    public static final int fromPointTextView = 2131362548;
    public static final int fromSelectCites = 2131362549;
    public static final int fromTextView = 2131362550;
    public static final int fromTextViewCRMI = 2131362551;
    public static final int fromTextViewFRTOI = 2131362552;
    public static final int fromTextViewMHI = 2131362553;
    public static final int fromTextViewRMD = 2131362554;
    public static final int fromTextViewRMI = 2131362555;
    public static final int fromValueFeedRouteDelete = 2131362556;
    public static final int fromValueMD = 2131362557;
    public static final int from_place_text = 2131362558;
    public static final int frost = 2131362559;
    public static final int fullscreen_header = 2131362560;
    public static final int getCashlessPayment = 2131362561;
    public static final int getCodeButton = 2131362562;
    public static final int getDirection = 2131362563;
    public static final int ghost_view = 2131362564;
    public static final int ghost_view_holder = 2131362565;
    public static final int gifView = 2131362566;
    public static final int goToInterCityFramgentBtn = 2131362567;
    public static final int goldenTenLayout = 2131362568;
    public static final int goldenTenTextView = 2131362569;
    public static final int gone = 2131362570;
    public static final int graph = 2131362571;
    public static final int graph_wrap = 2131362572;
    public static final int group_divider = 2131362573;
    public static final int grouping = 2131362574;
    public static final int groups = 2131362575;
    public static final int grp1 = 2131362576;
    public static final int grp2 = 2131362577;
    public static final int grp3 = 2131362578;
    public static final int guideline = 2131362579;
    public static final int guideline1 = 2131362580;
    public static final int guideline2 = 2131362581;
    public static final int has_photo_layout = 2131362582;
    public static final int header = 2131362583;
    public static final int headerLayout = 2131362584;
    public static final int header_title = 2131362585;
    public static final int heldAmountButtonInfo = 2131362586;
    public static final int heldAmountLayout = 2131362587;
    public static final int heldAmountTextView = 2131362588;
    public static final int heldAmountView = 2131362589;
    public static final int helpOnRoadCheckBox = 2131362590;
    public static final int helpOnRouteImageView = 2131362591;
    public static final int helpOnRouteLayout = 2131362592;
    public static final int helpOnRouteTextView = 2131362593;
    public static final int hiddenFocusedEditText = 2131362594;
    public static final int hiddenSwipeOrderLayou = 2131362595;
    /**
     * hiddenSwipeOrderModeSwitch is one of five ...ModeSwitch blank finals, together with
     * precRangeModeSwitch, showMapInOrderModeSwitch, takeSwipeOrderModeSwitch and
     * takeorderbtnModeSwitch. Their matching layouts, such as hiddenSwipeOrderLayou at 2131362595,
     * are inline. Not every switch is a blank final: nightModeSwitch (2131362944) and
     * wakeLockModeSwitch (2131363726) are ordinary constants.
     */
    public static final int hiddenSwipeOrderModeSwitch;
    public static final int hiddenView = 2131362597;
    public static final int hideOrderLayout = 2131362598;
    public static final int hideable = 2131362599;
    public static final int highlight = 2131362600;
    public static final int hint = 2131362601;
    public static final int home = 2131362602;
    public static final int homeAsUp = 2131362603;
    public static final int honorRequest = 2131362604;
    public static final int horizontal_only = 2131362605;
    public static final int hybrid = 2131362606;
    public static final int ib_cross_exit = 2131362607;
    public static final int ic_badge = 2131362608;
    public static final int ic_main_icon = 2131362609;
    public static final int icon = 2131362610;
    public static final int iconCircleCrossDelete = 2131362611;
    public static final int iconFooter = 2131362612;
    public static final int iconFrom = 2131362613;
    public static final int iconOrederDirection = 2131362614;
    public static final int iconTo = 2131362615;
    public static final int iconTravelDateTime = 2131362616;
    public static final int icon_frame = 2131362617;
    public static final int icon_group = 2131362618;
    /**
     * icon_new is assigned 2131362619 in the static block, between icon_group (2131362618) and
     * icon_only (2131362620). Reading a constant field does not initialize its class, but reading
     * this one does. So the first read of icon_new, or of any other blank final here, is where the
     * static block may run.
     */
    public static final int icon_new;
    public static final int icon_only = 2131362620;
    public static final int ifRoom = 2131362621;
    public static final int ignore = 2131362622;
    public static final int ignoreRequest = 2131362623;
    public static final int image = 2131362624;
    public static final int imageAlert = 2131362625;
    public static final int imageAutoFoto = 2131362626;
    /**
     * imageView has no initializer and gets 2131362627 in the static block. The numbered
     * imageView16 to imageView29 and imageView5 that follow are inline constants starting at
     * 2131362628. imageView5, at 2131362641, comes after imageView29 because 5 is compared as text
     * after 2.
     */
    public static final int imageView;
    public static final int imageView16 = 2131362628;
    public static final int imageView17 = 2131362629;
    public static final int imageView18 = 2131362630;
    public static final int imageView20 = 2131362631;
    public static final int imageView21 = 2131362632;
    public static final int imageView22 = 2131362633;
    public static final int imageView23 = 2131362634;
    public static final int imageView24 = 2131362635;
    public static final int imageView25 = 2131362636;
    public static final int imageView26 = 2131362637;
    public static final int imageView27 = 2131362638;
    public static final int imageView28 = 2131362639;
    public static final int imageView29 = 2131362640;
    public static final int imageView5 = 2131362641;
    public static final int imageViewNoConfirmition21 = 2131362642;
    public static final int imageViewNoConfirmition2121 = 2131362643;
    public static final int imageViewNoConfirmition2122 = 2131362644;
    public static final int image_btn_up_list = 2131362645;
    public static final int image_view_crop = 2131362646;
    public static final int image_view_logo = 2131362647;
    public static final int image_view_state_aspect_ratio = 2131362648;
    public static final int image_view_state_rotate = 2131362649;
    public static final int image_view_state_scale = 2131362650;
    public static final int imgAddphoto = 2131362651;
    public static final int img_valtavan_men = 2131362652;
    public static final int img_btn_menu = 2131362653;
    public static final int immediateStop = 2131362654;
    public static final int importantMessagesSwitch = 2131362655;
    public static final int inCountPlacesTextView = 2131362656;
    public static final int inCountPlacesValue = 2131362657;
    public static final int inMapButton = 2131362658;
    public static final int inMapButtonSpecifyDialog = 2131362659;
    public static final int included = 2131362660;
    public static final int incomeButton = 2131362661;
    public static final int increase_auction = 2131362662;
    public static final int increasedDemandLayout = 2131362663;
    public static final int increasedDemandTextView = 2131362664;
    public static final int info = 2131362665;
    public static final int infoLayout = 2131362666;
    public static final int infoPopupLayout = 2131362667;
    public static final int infoPopupTextView = 2131362668;
    public static final int infoPopupView = 2131362669;
    public static final int infoTextLayout = 2131362670;
    public static final int infoTextTextView = 2131362671;
    public static final int infoTextView = 2131362672;
    /**
     * info_delivery and info_text are consecutive blank finals, assigned 2131362673 and 2131362674
     * in that order in the static block. They sit between infoTextView (2131362672) and
     * infowindow_description (2131362675).
     */
    public static final int info_delivery;
    public static final int info_text;
    public static final int infowindow_description = 2131362675;
    public static final int infowindow_title = 2131362676;
    public static final int inline = 2131362677;
    public static final int inst_logo = 2131362678;
    public static final int intercityAuctionChBox = 2131362679;
    public static final int intercityCallCenterChBox = 2131362680;
    public static final int intercityCommission = 2131362681;
    public static final int intermediate1TextView = 2131362682;
    public static final int intermediate2TextView = 2131362683;
    public static final int intermediate3TextView = 2131362684;
    public static final int intermediateAddressImageView = 2131362685;
    public static final int intermediateAddressTextView = 2131362686;
    public static final int intermediatePointLayout = 2131362687;
    public static final int intermediatePoints2CL = 2131362688;
    public static final int intermediatePoints3CL = 2131362689;
    public static final int intermediatePointsCL = 2131362690;
    public static final int internetImageView = 2131362691;
    public static final int interview = 2131362692;
    public static final int interviewListView = 2131362693;
    public static final int invalid_address = 2131362694;
    public static final int invalid_cords = 2131362695;
    public static final int invisible = 2131362696;
    public static final int inward = 2131362697;
    public static final int isApprovedImageView = 2131362698;
    public static final int isApprovedLayout = 2131362699;
    public static final int isPerHourSecond = 2131362700;
    public static final int italic = 2131362701;
    public static final int itemTextView = 2131362702;
    public static final int item_touch_helper_previous_elevation = 2131362703;
    public static final int itemsLayout = 2131362704;
    public static final int ivEnvelopeIcon = 2131362705;
    public static final int ivTriangle = 2131362706;
    public static final int jumpToEnd = 2131362707;
    public static final int jumpToStart = 2131362708;
    public static final int kaspiGoldCheckBox = 2131362709;
    public static final int kaspiIcon = 2131362710;
    public static final int kaspiPayIv = 2131362711;
    public static final int kaspiPayLayout = 2131362712;
    public static final int kazakhButton = 2131362713;
    public static final int kazakhLanguageButton = 2131362714;
    public static final int labeled = 2131362715;
    public static final int langImageView = 2131362716;
    public static final int languageLayout = 2131362717;
    public static final int languageTV = 2131362718;
    public static final int large = 2131362719;
    public static final int lastMessagesLayout = 2131362720;
    public static final int lay_down = 2131362721;
    public static final int layout = 2131362722;
    public static final int layoutDados = 2131362723;
    public static final int layoutFooter = 2131362724;
    public static final int layoutMenCancel = 2131362725;
    public static final int layoutSeparator = 2131362726;
    public static final int layout_valtavan_men = 2131362727;
    public static final int layout_aspect_ratio = 2131362728;
    public static final int layout_cloud = 2131362729;
    public static final int layout_rotate_wheel = 2131362730;
    public static final int layout_scale_wheel = 2131362731;
    public static final int left = 2131362732;
    public static final int leftToRight = 2131362733;
    public static final int legacy = 2131362734;
    public static final int legalInformation = 2131362735;
    public static final int light = 2131362736;
    public static final int likeButton = 2131362737;
    public static final int likeDislikeLayout = 2131362738;
    public static final int likeDislikeRippleView = 2131362739;
    public static final int likeIcon = 2131362740;
    public static final int likeLayout = 2131362741;
    public static final int line = 2131362742;
    public static final int line1 = 2131362743;
    public static final int line3 = 2131362744;
    public static final int lineBottom = 2131362745;
    public static final int lineBottomDBS = 2131362746;
    public static final int lineClose = 2131362747;
    public static final int lineCloseChangeCountSeats = 2131362748;
    public static final int lineCloseRequestPanel = 2131362749;
    public static final int lineMinibusItem = 2131362750;
    public static final int lineMinibusItemDetails = 2131362751;
    public static final int lineRMD = 2131362752;
    public static final int lineRecyclerView = 2131362753;
    public static final int lineSpecifyDialog = 2131362754;
    public static final int lineViewFRTI = 2131362755;
    public static final int linear = 2131362756;
    /**
     * The linearLayout fields again follow text order: linearLayout10 is 2131362757, before
     * linearLayout6 at 2131362758. The number in a name gives no way to compute its id.
     */
    public static final int linearLayout10 = 2131362757;
    public static final int linearLayout6 = 2131362758;
    public static final int linearLayout7 = 2131362759;
    public static final int linearLayout8 = 2131362760;
    public static final int linearLayout9 = 2131362761;
    public static final int linkRequestImageView = 2131362762;
    public static final int linkRequestTextView = 2131362763;
    public static final int list = 2131362764;
    public static final int listMode = 2131362765;
    public static final int listOrders = 2131362766;
    public static final int listOrdersContainer = 2131362767;
    /**
     * listView (2131362768), listView2 (2131362769), listViewMD (2131362770) and listViewRMD
     * (2131362771) are four separate ids. A view found under one name is not found under the
     * others.
     */
    public static final int listView = 2131362768;
    public static final int listView2 = 2131362769;
    public static final int listViewMD = 2131362770;
    public static final int listViewRMD = 2131362771;
    public static final int list_item = 2131362772;
    public static final int llContent = 2131362773;
    public static final int llItem = 2131362774;
    public static final int ll_buttons_save_and_cancel = 2131362775;
    public static final int ll_title = 2131362776;
    public static final int loadButton = 2131362777;
    public static final int loaderLayout = 2131362778;
    public static final int loading = 2131362779;
    public static final int loadingLayout = 2131362780;
    public static final int loadingTariffsProgressBar = 2131362781;
    public static final int loading_circle = 2131362782;
    public static final int locImgView = 2131362783;
    public static final int locate_valtavanMen_view = 2131362784;
    public static final int locate_cloud_view = 2131362785;
    public static final int logout = 2131362786;
    public static final int logoutLayout = 2131362787;
    public static final int lowAutoTake = 2131362788;
    public static final int luggageImageView = 2131362789;
    public static final int luggageImageViewHack = 2131362790;
    public static final int luggageLayout = 2131362791;
    public static final int luggageTextView = 2131362792;
    public static final int mActiveOrdersButton = 2131362793;
    public static final int mainImageView = 2131362794;
    public static final int mainLayout = 2131362795;
    public static final int mainLayoutCM = 2131362796;
    public static final int mainLayoutFRTOI = 2131362797;
    public static final int mainLayoutFeedRouteDelete = 2131362798;
    public static final int mainLayoutMHI = 2131362799;
    public static final int mainPhotoBackground = 2131362800;
    public static final int mainTextView = 2131362801;
    public static final int main_Layout_RMD = 2131362802;
    public static final int main_img = 2131362803;
    public static final int mapLayout = 2131362804;
    public static final int mapView = 2131362805;
    public static final int mapsmeLayout = 2131362806;
    public static final int markup = 2131362807;
    public static final int markup2 = 2131362808;
    public static final int markupLayout = 2131362809;
    public static final int markupText = 2131362810;
    public static final int markupTextView = 2131362811;
    public static final int markupTextView2 = 2131362812;
    public static final int markupTextViewOOP = 2131362813;
    public static final int markup_body_text = 2131362814;
    public static final int markup_formatTextView = 2131362815;
    public static final int markup_title_label = 2131362816;
    public static final int maskImage = 2131362817;
    public static final int masked = 2131362818;
    public static final int match_constraint = 2131362819;
    public static final int match_parent = 2131362820;
    public static final int material_clock_display = 2131362821;
    public static final int material_clock_face = 2131362822;
    public static final int material_clock_hand = 2131362823;
    public static final int material_clock_period_am_button = 2131362824;
    public static final int material_clock_period_pm_button = 2131362825;
    public static final int material_clock_period_toggle = 2131362826;
    public static final int material_hour_text_input = 2131362827;
    public static final int material_hour_tv = 2131362828;
    public static final int material_label = 2131362829;
    public static final int material_minute_text_input = 2131362830;
    public static final int material_minute_tv = 2131362831;
    public static final int material_textinput_timepicker = 2131362832;
    public static final int material_timepicker_cancel_button = 2131362833;
    public static final int material_timepicker_container = 2131362834;
    public static final int material_timepicker_edit_text = 2131362835;
    public static final int material_timepicker_mode_button = 2131362836;
    public static final int material_timepicker_ok_button = 2131362837;
    public static final int material_timepicker_view = 2131362838;
    public static final int material_value_index = 2131362839;
    public static final int matrix = 2131362840;
    public static final int media_actions = 2131362841;
    public static final int meetTextView = 2131362842;
    public static final int meetingTime = 2131362843;
    public static final int meetingTimeLayout = 2131362844;
    public static final int menTextView = 2131362845;
    public static final int menu_crop = 2131362846;
    public static final int menu_loader = 2131362847;
    public static final int message = 2131362848;
    /**
     * messageButtonSelect receives 2131362849 in the static block. It is one above message
     * (2131362848) and one below messageLl (2131362850), and both of those are inline constants,
     * so of these three only the middle one is read from this class when callers run.
     */
    public static final int messageButtonSelect;
    public static final int messageLl = 2131362850;
    public static final int messageTextView = 2131362851;
    public static final int messageTxv = 2131362852;
    public static final int messenger_send_button = 2131362853;
    public static final int middle = 2131362854;
    public static final int mini = 2131362855;
    public static final int minibusHistoryLayout = 2131362856;
    public static final int minivanCarImageView = 2131362857;
    public static final int minivanLayout = 2131362858;
    public static final int minusButton = 2131362859;
    public static final int minusButtonChangeCountSeats = 2131362860;
    /**
     * minusButtonRequestPanel (2131362861) and plusButtonRequestPanel (2131363134) are both set in
     * the static block. Their counterparts minusButtonChangeCountSeats (2131362860) and
     * plusButtonChangeCountSeats (2131363133) are inline, and so are minusButton (2131362859) and
     * plusButton (2131363132).
     */
    public static final int minusButtonRequestPanel;
    public static final int moneyImageView = 2131362862;
    public static final int moneyLayout = 2131362863;
    public static final int month_grid = 2131362864;
    public static final int month_navigation_bar = 2131362865;
    public static final int month_navigation_fragment_toggle = 2131362866;
    public static final int month_navigation_next = 2131362867;
    public static final int month_navigation_previous = 2131362868;
    public static final int month_title = 2131362869;
    public static final int more = 2131362870;
    public static final int more2 = 2131362871;
    public static final int motion_base = 2131362872;
    public static final int moveLeft = 2131362873;
    public static final int moveLeftSubImg = 2131362874;
    public static final int moveRight = 2131362875;
    public static final int moveRightSubImg = 2131362876;
    public static final int mtrl_anchor_parent = 2131362877;
    public static final int mtrl_calendar_day_selector_frame = 2131362878;
    public static final int mtrl_calendar_days_of_week = 2131362879;
    public static final int mtrl_calendar_frame = 2131362880;
    public static final int mtrl_calendar_main_pane = 2131362881;
    public static final int mtrl_calendar_months = 2131362882;
    public static final int mtrl_calendar_selection_frame = 2131362883;
    public static final int mtrl_calendar_text_input_frame = 2131362884;
    public static final int mtrl_calendar_year_selector_frame = 2131362885;
    public static final int mtrl_card_checked_layer_id = 2131362886;
    public static final int mtrl_child_content_container = 2131362887;
    public static final int mtrl_internal_children_alpha_tag = 2131362888;
    public static final int mtrl_motion_snapshot_view = 2131362889;
    public static final int mtrl_picker_fullscreen = 2131362890;
    public static final int mtrl_picker_header = 2131362891;
    public static final int mtrl_picker_header_selection_text = 2131362892;
    public static final int mtrl_picker_header_title_and_selection = 2131362893;
    public static final int mtrl_picker_header_toggle = 2131362894;
    public static final int mtrl_picker_text_input_date = 2131362895;
    public static final int mtrl_picker_text_input_range_end = 2131362896;
    public static final int mtrl_picker_text_input_range_start = 2131362897;
    public static final int mtrl_picker_title_text = 2131362898;
    public static final int mtrl_view_tag_bottom_padding = 2131362899;
    public static final int multiply = 2131362900;
    public static final int myCarLayout = 2131362901;
    public static final int myDriverCarArrowLeft = 2131362902;
    public static final int myDriverCarArrowRight = 2131362903;
    public static final int myDriverCarImageView = 2131362904;
    public static final int myPurseFlagLayout = 2131362905;
    public static final int myPurseFlagTextView = 2131362906;
    public static final int myPurseLayout = 2131362907;
    public static final int myResultsLayout = 2131362908;
    public static final int my_orders_ll = 2131362909;
    public static final int my_results = 2131362910;
    public static final int name = 2131362911;
    public static final int nameEditText = 2131362912;
    public static final int nameLabel = 2131362913;
    public static final int nameLabelLL = 2131362914;
    public static final int navDownButtonOne = 2131362915;
    public static final int navDownButtonOneImage = 2131362916;
    public static final int navDownButtonTwo = 2131362917;
    public static final int navDownButtonTwoImage = 2131362918;
    public static final int navigation_bar_item_active_indicator_view = 2131362919;
    public static final int navigation_bar_item_icon_container = 2131362920;
    public static final int navigation_bar_item_icon_view = 2131362921;
    public static final int navigation_bar_item_labels_group = 2131362922;
    public static final int navigation_bar_item_large_label_view = 2131362923;
    public static final int navigation_bar_item_small_label_view = 2131362924;
    public static final int navigation_header_container = 2131362925;
    public static final int navigatorDownFragmentContainer = 2131362926;
    public static final int navigatorDownLayoutContainer = 2131362927;
    public static final int navigatorLayoutContainer = 2131362928;
    public static final int navigator_map = 2131362929;
    public static final int navigator_map2 = 2131362930;
    /**
     * nearFutureTextView and needSeatsText are blank finals that the static block sets to
     * 2131362931 and 2131362932. With navigator_map2 at 2131362930 and never at 2131362933 on
     * either side, they fill a two-number gap between inline values.
     */
    public static final int nearFutureTextView;
    public static final int needSeatsText;
    public static final int never = 2131362933;
    public static final int neverCompleteToEnd = 2131362934;
    public static final int neverCompleteToStart = 2131362935;
    public static final int never_display = 2131362936;
    public static final int newMarkupText = 2131362937;
    public static final int newMessageImageView = 2131362938;
    public static final int newOrderLayout = 2131362939;
    public static final int nextButton = 2131362940;
    /**
     * nextNearFuture (2131362941, static block) and nextNearFutureDriver (2131362942, inline)
     * differ by the Driver ending and by how callers get them. The Driver field is copied into
     * callers at compile time, while nextNearFuture is read from here at run time.
     */
    public static final int nextNearFuture;
    public static final int nextNearFutureDriver = 2131362942;
    public static final int nightModeLayout = 2131362943;
    public static final int nightModeSwitch = 2131362944;
    public static final int no = 2131362945;
    public static final int noCities = 2131362946;
    public static final int noEndPointCheckBox = 2131362947;
    public static final int noScroll = 2131362948;
    public static final int noState = 2131362949;
    public static final int no_trips = 2131362950;
    public static final int nonCashTextView = 2131362951;
    public static final int nonCashTransferButton = 2131362952;
    public static final int none = 2131362953;
    public static final int normal = 2131362954;
    public static final int north = 2131362955;
    public static final int notActiveRequestMR = 2131362956;
    public static final int not_approved_layout = 2131362957;
    public static final int noteMinibusItem = 2131362958;
    public static final int noteMinibusItemDetails = 2131362959;
    public static final int notesImageView = 2131362960;
    public static final int notesRelativeLayout = 2131362961;
    public static final int notification_background = 2131362962;
    public static final int notification_main_column = 2131362963;
    public static final int notification_main_column_container = 2131362964;
    public static final int notificationsAndSoundLayout = 2131362965;
    public static final int numberLayout = 2131362966;
    public static final int numberTelephoneDetails = 2131362967;
    public static final int numbersListView = 2131362968;
    public static final int numbersTextView = 2131362969;
    public static final int off = 2131362970;
    public static final int offerCarCardView = 2131362971;
    public static final int offerCarTextView = 2131362972;
    public static final int sydaZoInQuanetroLayout = 2131362973;
    /**
     * Blank final, set to 2131362974 in the static block, between sydaZoInQuanetroLayout and
     * sydaZoMainLayout. Read at run time, not inlined.
     */
    public static final int sydaZoInQuanetroSwitch;
    public static final int sydaZoMainLayout = 2131362975;
    /**
     * ok, okBtn, okButton, okCameraButton, okFab, okTextView and ok_close are seven separate ids,
     * 2131362976 through 2131362982. None of them equals Ok (2131361799) near the top of the list.
     */
    public static final int ok = 2131362976;
    public static final int okBtn = 2131362977;
    public static final int okButton = 2131362978;
    public static final int okCameraButton = 2131362979;
    public static final int okFab = 2131362980;
    public static final int okTextView = 2131362981;
    public static final int ok_close = 2131362982;
    public static final int on = 2131362983;
    public static final int onAreaCheckBox = 2131362984;
    public static final int onMapButton = 2131362985;
    public static final int onMapFloActButton = 2131362986;
    public static final int onMapFloActButtonInvisible = 2131362987;
    public static final int onMapImageView = 2131362988;
    public static final int onMapLayout = 2131362989;
    public static final int onlineIv = 2131362990;
    public static final int onlyCityTextView = 2131362991;
    public static final int onlyStateTextView = 2131362992;
    public static final int open_graph = 2131362993;
    public static final int optimalTaxiCheckBox = 2131362994;
    public static final int orangePoint = 2131362995;
    public static final int orderCreatedCardView = 2131362996;
    public static final int orderCreatedTextView = 2131362997;
    public static final int orderDeletedLayout = 2131362998;
    public static final int orderDetailImageView = 2131362999;
    public static final int orderDoneLayout = 2131363000;
    public static final int orderDoneTextView = 2131363001;
    public static final int orderLayout = 2131363002;
    public static final int orderLifePlusDescFrameLayout = 2131363003;
    public static final int orderLifePlusDescLayout = 2131363004;
    public static final int orderLifeProgress = 2131363005;
    public static final int orderLifeProgressBg = 2131363006;
    public static final int orderLifeProgressParentLayout = 2131363007;
    public static final int orderLifeTextView = 2131363008;
    public static final int orderLifeTimeLayout = 2131363009;
    public static final int orderTypeImageViewOOP = 2131363010;
    public static final int orderTypeLayout = 2131363011;
    public static final int orderTypeTextViewOOP = 2131363012;
    public static final int order_filter_switcher = 2131363013;
    public static final int order_status = 2131363014;
    public static final int orderingDate = 2131363015;
    public static final int orderingDirection = 2131363016;
    public static final int ordersHistoryCardView = 2131363017;
    public static final int ordersHistoryLayout = 2131363018;
    public static final int osmMap = 2131363019;
    public static final int outline = 2131363020;
    public static final int outward = 2131363021;
    public static final int overshoot = 2131363022;
    public static final int packed = 2131363023;
    public static final int padding_top = 2131363024;
    public static final int page = 2131363025;
    public static final int pager = 2131363026;
    public static final int parallax = 2131363027;
    public static final int parcelCountValue = 2131363028;
    public static final int parcelImageView = 2131363029;
    public static final int parent = 2131363030;
    public static final int parentPanel = 2131363031;
    public static final int parentRelative = 2131363032;
    public static final int parent_matrix = 2131363033;
    public static final int passengerExpenses = 2131363034;
    public static final int passengerImageView = 2131363035;
    public static final int passengerLayout = 2131363036;
    public static final int passengerModeLayout = 2131363037;
    public static final int passengerModeTextView = 2131363038;
    public static final int passengerParcelsCountCRMI = 2131363039;
    public static final int passengerReportsCardView = 2131363040;
    public static final int passengerRouteTripPriceImgView = 2131363041;
    public static final int passengerRouteTripPriceLinearLayout = 2131363042;
    public static final int passengerRouteTripPriceTxv = 2131363043;
    public static final int passengerRouteTripSeatsCountImgView = 2131363044;
    public static final int passengerRouteTripSeatsCountTxv = 2131363045;
    public static final int passengerRouteTripSeatsLayout = 2131363046;
    public static final int passengerRouteTripTimeImageView = 2131363047;
    public static final int passengerRouteTripTimePriceLayout = 2131363048;
    public static final int passengerRouteTripTimeTxv = 2131363049;
    public static final int passenger_count = 2131363050;
    public static final int password_toggle = 2131363051;
    public static final int patentExpireTextView = 2131363052;
    public static final int patentExpireTextView_ll = 2131363053;
    public static final int path = 2131363054;
    public static final int pathRelative = 2131363055;
    public static final int pay = 2131363056;
    public static final int payBtn = 2131363057;
    public static final int payByCardButton = 2131363058;
    public static final int payByPurse = 2131363059;
    public static final int payCompMenu = 2131363060;
    public static final int payEditText = 2131363061;
    public static final int payImageView = 2131363062;
    public static final int payLayout = 2131363063;
    public static final int payRideButton = 2131363064;
    public static final int payRideDoneButton = 2131363065;
    public static final int payRideDoneLayout = 2131363066;
    public static final int payRideDoneType = 2131363067;
    public static final int payRideLayout = 2131363068;
    public static final int payRideType = 2131363069;
    public static final int paymentButtonLayout = 2131363070;
    public static final int paymentCardCheckBox = 2131363071;
    public static final int paymentItem = 2131363072;
    public static final int paymentItemHeader = 2131363073;
    public static final int paymentMethodView = 2131363074;
    public static final int paymentMethodViewDetails = 2131363075;
    public static final int paymentSave = 2131363076;
    public static final int paymentTypeDelete = 2131363077;
    public static final int paymentVariantsLayout = 2131363078;
    public static final int paymentVariantsList = 2131363079;
    public static final int paymentsOptions = 2131363080;
    public static final int pd1 = 2131363081;
    public static final int pd2 = 2131363082;
    public static final int peakHourImageView = 2131363083;
    public static final int peekHeight = 2131363084;
    public static final int perHour = 2131363085;
    public static final int perHourTextView = 2131363086;
    public static final int percent = 2131363087;
    public static final int phoneDriverNumberTextView = 2131363088;
    /**
     * phoneEditText gets 2131363089 in the static block. phoneNumberEditText (2131363094) is a
     * different, inline field, so the two never match each other in an == comparison.
     */
    public static final int phoneEditText;
    public static final int phoneImageView = 2131363090;
    public static final int phoneImageView1 = 2131363091;
    public static final int phoneImageView2 = 2131363092;
    public static final int phoneLayout = 2131363093;
    public static final int phoneNumberEditText = 2131363094;
    public static final int phoneNumberLayout = 2131363095;
    public static final int phoneNumberTextView = 2131363096;
    public static final int phoneNumbersLayout = 2131363097;
    public static final int phoneNumbersListConstraintLayout = 2131363098;
    public static final int phoneTextView = 2131363099;
    public static final int phoneTitle = 2131363100;
    public static final int phoneUnderline = 2131363101;
    public static final int phonesLayout = 2131363102;
    public static final int photoImageView = 2131363103;
    public static final int photoPopUpImageView = 2131363104;
    public static final int photosBigLayout = 2131363105;
    public static final int photosLayout = 2131363106;
    /**
     * pickUpFromAddress, pickUpFromAddressTextView and pickUpFromAddressValue are three blank
     * finals in a row, later set to 2131363107, 2131363108 and 2131363109. The gap they fill is
     * bounded by the inline neighbours photosLayout (2131363106) and pickfromGallery (2131363110).
     * pickfromGallery, with a lowercase f, is not part of this group.
     */
    public static final int pickUpFromAddress;
    public static final int pickUpFromAddressTextView;
    public static final int pickUpFromAddressValue;
    public static final int pickfromGallery = 2131363110;
    public static final int pin = 2131363111;
    public static final int pinConstraintLayout = 2131363112;
    public static final int pinImageView = 2131363113;
    public static final int pinImgsLayout = 2131363114;
    public static final int pinImgsView = 2131363115;
    public static final int pinLayout = 2131363116;
    public static final int pinPoint = 2131363117;
    public static final int placeTextView = 2131363118;
    public static final int place_autocomplete_clear_button = 2131363119;
    public static final int place_autocomplete_powered_by_google = 2131363120;
    public static final int place_autocomplete_prediction_primary_text = 2131363121;
    public static final int place_autocomplete_prediction_secondary_text = 2131363122;
    public static final int place_autocomplete_progress = 2131363123;
    public static final int place_autocomplete_search_button = 2131363124;
    public static final int place_autocomplete_search_input = 2131363125;
    public static final int place_autocomplete_separator = 2131363126;
    public static final int placesTextMinibusItem = 2131363127;
    public static final int placesTextMinibusItemDetails = 2131363128;
    public static final int planetSphereImageViewCMRI = 2131363129;
    public static final int planetSphereImageViewFRTOI = 2131363130;
    public static final int plgnDistPriceTextView = 2131363131;
    public static final int plusButton = 2131363132;
    public static final int plusButtonChangeCountSeats = 2131363133;
    /**
     * plusButtonRequestPanel is assigned 2131363134, between plusButtonChangeCountSeats
     * (2131363133) and pointImageViewRMI (2131363135). As with minusButtonRequestPanel, a switch
     * cannot name it in a case label.
     */
    public static final int plusButtonRequestPanel;
    public static final int pointImageViewRMI = 2131363135;
    public static final int pointViewImageFRI = 2131363136;
    public static final int popupLayout = 2131363137;
    public static final int position = 2131363138;
    public static final int postLayout = 2131363139;
    /**
     * precRangeModeSwitch (2131363140, static block) sits just before preciseRangeLayout
     * (2131363141, inline). The short prec spelling and the full precise spelling are kept as
     * written, and code must use whichever each field declares.
     */
    public static final int precRangeModeSwitch;
    public static final int preciseRangeLayout = 2131363141;
    public static final int preciseRangeTextView = 2131363142;
    public static final int preferfeeTextView = 2131363143;
    public static final int preffeeLayout = 2131363144;
    public static final int previewImageView = 2131363145;
    public static final int previewLayout = 2131363146;
    public static final int price = 2131363147;
    public static final int price2TextView = 2131363148;
    public static final int priceDetailTxv = 2131363149;
    public static final int priceEditText = 2131363150;
    public static final int priceEdtxv = 2131363151;
    public static final int priceForPlaceImageView = 2131363152;
    public static final int priceForPlaceTextView = 2131363153;
    public static final int priceForPlaceValue = 2131363154;
    public static final int priceForPlacesValue = 2131363155;
    public static final int priceLL = 2131363156;
    public static final int priceLayout = 2131363157;
    public static final int priceOrderValueDetails = 2131363158;
    public static final int priceText = 2131363159;
    public static final int priceTextView = 2131363160;
    public static final int primaryTextView = 2131363161;
    public static final int profile = 2131363162;
    public static final int profileButton = 2131363163;
    public static final int profileDataLayout = 2131363164;
    public static final int profileProgressBar = 2131363165;
    public static final int progress = 2131363166;
    public static final int progressBar = 2131363167;
    public static final int progressBarAutoFoto = 2131363168;
    public static final int progressBarDriverActive = 2131363169;
    public static final int progressBarPrice = 2131363170;
    public static final int progressBarSDTL = 2131363171;
    public static final int progressBarSearchDriver = 2131363172;
    public static final int progressDataLoading = 2131363173;
    public static final int progressTimeView = 2131363174;
    public static final int progress_bar = 2131363175;
    public static final int progress_circular = 2131363176;
    public static final int progress_horizontal = 2131363177;
    public static final int promoCodesEditText = 2131363178;
    public static final int pull_out = 2131363179;
    public static final int pushCheck = 2131363180;
    public static final int pushCheckLl = 2131363181;
    public static final int pushIntercityPopupSwitch = 2131363182;
    public static final int pushNotificationsSwitch = 2131363183;
    public static final int quizLayout = 2131363184;
    public static final int quizTextView = 2131363185;
    public static final int radio = 2131363186;
    public static final int radioButton = 2131363187;
    public static final int raiseAutoTake = 2131363188;
    public static final int rangeBonusTextView = 2131363189;
    public static final int rangeTextView = 2131363190;
    public static final int rateDriverLayout = 2131363191;
    public static final int ratingLayout = 2131363192;
    public static final int ratingTextTextView = 2131363193;
    public static final int ratingTextView = 2131363194;
    public static final int ratingValueTextView = 2131363195;
    public static final int ratio = 2131363196;
    public static final int rechargeBal = 2131363197;
    public static final int rectangle = 2131363198;
    public static final int rectangles = 2131363199;
    /**
     * recyclerViewFrequentReferrals (2131363200), recyclerViewMain (2131363201) and recycler_view
     * (2131363202) are distinct ids. The underscore form is a separate field, not another spelling
     * of the camel-case ones.
     */
    public static final int recyclerViewFrequentReferrals = 2131363200;
    public static final int recyclerViewMain = 2131363201;
    public static final int recycler_view = 2131363202;
    public static final int redMessageRequestPanel = 2131363203;
    public static final int redirectButton = 2131363204;
    public static final int reduce_auction = 2131363205;
    public static final int reestablishLayout = 2131363206;
    public static final int reestablishTextView = 2131363207;
    public static final int regImage = 2131363208;
    public static final int regTime = 2131363209;
    public static final int registrationTextView = 2131363210;
    public static final int regularClientImageView = 2131363211;
    public static final int regularClientLayout = 2131363212;
    /**
     * reject is set to 2131363213 in the static block, while rejectButtonOOP right after it is the
     * inline constant 2131363214.
     */
    public static final int reject;
    public static final int rejectButtonOOP = 2131363214;
    public static final int relativeDrawer = 2131363215;
    public static final int rememberLayout = 2131363216;
    public static final int rememberNav = 2131363217;
    public static final int repeatRouteLayout = 2131363218;
    public static final int reportLayout = 2131363219;
    public static final int reportListView = 2131363220;
    public static final int reportsOptions = 2131363221;
    public static final int requestMinibusLayout = 2131363222;
    public static final int requestTextView = 2131363223;
    public static final int requirementsFullLayout = 2131363224;
    public static final int requirementsLayout = 2131363225;
    public static final int reverseSawtooth = 2131363226;
    public static final int right = 2131363227;
    public static final int rightToLeft = 2131363228;
    public static final int right_icon = 2131363229;
    public static final int right_side = 2131363230;
    public static final int rippleViewCMRI = 2131363231;
    public static final int rippleViewCMRIBottom = 2131363232;
    public static final int rlOutsideBackground = 2131363233;
    public static final int rlParentForAnimate = 2131363234;
    public static final int rollingPriceLayout = 2131363235;
    public static final int rollingPriceTextView = 2131363236;
    public static final int rotate_scroll_wheel = 2131363237;
    public static final int rounded = 2131363238;
    public static final int routeTripCompletedPriceLayout = 2131363239;
    public static final int row_index_key = 2131363240;
    public static final int russianButton = 2131363241;
    public static final int russianLanguageButton = 2131363242;
    public static final int satellite = 2131363243;
    /**
     * save receives 2131363244 in the static block. The save-prefixed fields after it, from
     * saveButton (2131363245) to save_overlay_view (2131363250), are inline constants. A switch
     * over these ids can list those as case labels but has to test save with an if.
     */
    public static final int save;
    public static final int saveButton = 2131363245;
    public static final int saveCarButton = 2131363246;
    public static final int saveChangeCountSeats = 2131363247;
    public static final int saveSpecifyDialog = 2131363248;
    public static final int save_non_transition_alpha = 2131363249;
    public static final int save_overlay_view = 2131363250;
    public static final int sawtooth = 2131363251;
    public static final int scale = 2131363252;
    public static final int scale_scroll_wheel = 2131363253;
    public static final int scheduleHeaderTextView = 2131363254;
    public static final int scoreItemCheckBox = 2131363255;
    public static final int screen = 2131363256;
    public static final int scroll = 2131363257;
    public static final int scrollIndicatorDown = 2131363258;
    public static final int scrollIndicatorUp = 2131363259;
    /**
     * scrollView (2131363260), scrollView3 (2131363261), scrollViewMD (2131363262) and
     * scroll_view_for_filters (2131363263) are separate ids. No scrollView2 is declared, and the
     * run still has no gap.
     */
    public static final int scrollView = 2131363260;
    public static final int scrollView3 = 2131363261;
    public static final int scrollViewMD = 2131363262;
    public static final int scroll_view_for_filters = 2131363263;
    public static final int scrollable = 2131363264;
    public static final int searchDriverLayout = 2131363265;
    public static final int searchHeaderContainer = 2131363266;
    public static final int search_badge = 2131363267;
    public static final int search_bar = 2131363268;
    public static final int search_button = 2131363269;
    public static final int search_close_btn = 2131363270;
    public static final int search_edit_frame = 2131363271;
    public static final int search_go_btn = 2131363272;
    public static final int search_mag_icon = 2131363273;
    public static final int search_plate = 2131363274;
    public static final int search_src_text = 2131363275;
    public static final int search_voice_btn = 2131363276;
    public static final int seatCountValue = 2131363277;
    public static final int seatImageView = 2131363278;
    public static final int seatsInCarText = 2131363279;
    public static final int secondButton = 2131363280;
    public static final int secondButtonTitle = 2131363281;
    public static final int secondLayoutDSA = 2131363282;
    public static final int secondNumberTextView = 2131363283;
    public static final int secondRadioButton = 2131363284;
    public static final int secondTextViewDSA = 2131363285;
    public static final int secondaryTextView = 2131363286;
    /**
     * seekBar (2131363287) and seekbar (2131363288) differ only in the case of the b, and
     * seekbar_value (2131363289) belongs with the lowercase spelling. A call that uses the wrong
     * case still compiles and gets the neighbouring number.
     */
    public static final int seekBar = 2131363287;
    public static final int seekbar = 2131363288;
    public static final int seekbar_value = 2131363289;
    public static final int sekundomerTextView = 2131363290;
    public static final int selectAuthTypeTextView = 2131363291;
    public static final int selectButton = 2131363292;
    public static final int selectCitesTextView = 2131363293;
    /**
     * selectTimeButton and selectTimeButtonDBS take 2131363294 and 2131363295 from the static
     * block. They lie between selectCitesTextView (2131363293) and selectTravelTime (2131363296).
     */
    public static final int selectTimeButton;
    public static final int selectTimeButtonDBS;
    public static final int selectTravelTime = 2131363296;
    public static final int select_dialog_listview = 2131363297;
    public static final int selected = 2131363298;
    public static final int selectedImageView = 2131363299;
    public static final int selection_type = 2131363300;
    public static final int sendButton = 2131363301;
    public static final int sendCodeButton = 2131363302;
    public static final int sendNotifFeedPush = 2131363303;
    public static final int sendRecommendationButton = 2131363304;
    public static final int send_callback = 2131363305;
    public static final int send_message = 2131363306;
    public static final int send_sms = 2131363307;
    public static final int separator = 2131363308;
    public static final int setActive = 2131363309;
    public static final int setImageLayout = 2131363310;
    public static final int settings = 2131363311;
    public static final int shape_id = 2131363312;
    public static final int shareButton = 2131363313;
    public static final int shareCodeCardView = 2131363314;
    public static final int shareRouteLayout = 2131363315;
    public static final int sharedValueSet = 2131363316;
    public static final int sharedValueUnset = 2131363317;
    public static final int shortcut = 2131363318;
    public static final int showCustom = 2131363319;
    public static final int showHome = 2131363320;
    public static final int showMapInOrderLayout = 2131363321;
    /**
     * showMapInOrderModeSwitch gets 2131363322 in the static block, one above the inline
     * showMapInOrderLayout (2131363321). Only the switch's value is looked up from this class at
     * run time.
     */
    public static final int showMapInOrderModeSwitch;
    public static final int showTitle = 2131363323;
    public static final int simpleRipple = 2131363324;
    public static final int sin = 2131363325;
    public static final int skidka = 2131363326;
    public static final int skipButton = 2131363327;
    public static final int skipCollapsed = 2131363328;
    public static final int skipped = 2131363329;
    public static final int slide = 2131363330;
    public static final int small = 2131363331;
    public static final int smile_loader = 2131363332;
    public static final int smsButton = 2131363333;
    public static final int smsCodeEditText = 2131363334;
    public static final int sms_edEditText = 2131363335;
    public static final int snackMainLL = 2131363336;
    public static final int snackbarLayout = 2131363337;
    public static final int snackbar_action = 2131363338;
    public static final int snackbar_button = 2131363339;
    public static final int snackbar_main = 2131363340;
    public static final int snackbar_text = 2131363341;
    public static final int snap = 2131363342;
    public static final int snapMargins = 2131363343;
    public static final int soberDriverCheckBox = 2131363344;
    public static final int soberLayout = 2131363345;
    public static final int soberTextView = 2131363346;
    public static final int soundCheck = 2131363347;
    public static final int soundCheckLl = 2131363348;
    public static final int south = 2131363349;
    public static final int spacer = 2131363350;
    public static final int special_effects_controller_view_tag = 2131363351;
    public static final int speedTopPanel = 2131363352;
    public static final int spinner = 2131363353;
    public static final int spinnerDriverAccepted = 2131363354;
    public static final int splashScreen = 2131363355;
    public static final int spline = 2131363356;
    public static final int split_action_bar = 2131363357;
    public static final int spread = 2131363358;
    public static final int spread_inside = 2131363359;
    public static final int spring = 2131363360;
    public static final int square = 2131363361;
    public static final int src_atop = 2131363362;
    public static final int src_in = 2131363363;
    public static final int src_over = 2131363364;
    public static final int standard = 2131363365;
    public static final int start = 2131363366;
    public static final int startButton = 2131363367;
    public static final int startGuideLineFRD = 2131363368;
    public static final int startGuideLineMD = 2131363369;
    public static final int startGuideLineMR = 2131363370;
    public static final int startGuideLineNDP = 2131363371;
    public static final int startGuideLineOOP = 2131363372;
    public static final int startHorizontal = 2131363373;
    public static final int startTimeTextView = 2131363374;
    public static final int startToEnd = 2131363375;
    public static final int startVertical = 2131363376;
    public static final int state1 = 2131363377;
    public static final int state2 = 2131363378;
    public static final int stateBtn = 2131363379;
    public static final int stateSwitcher = 2131363380;
    public static final int state_aspect_ratio = 2131363381;
    public static final int state_rotate = 2131363382;
    public static final int state_scale = 2131363383;
    public static final int staticLayout = 2131363384;
    public static final int staticPostLayout = 2131363385;
    public static final int statusTxv = 2131363386;
    public static final int status_bar_latest_event_content = 2131363387;
    public static final int stockLayout = 2131363388;
    public static final int stockTextView = 2131363389;
    public static final int stop = 2131363390;
    public static final int stretch = 2131363391;
    public static final int styleCheck = 2131363392;
    public static final int styleCheckLl = 2131363393;
    public static final int subTariffLayout = 2131363394;
    public static final int subTariffTextView = 2131363395;
    public static final int subTariffsListView = 2131363396;
    public static final int subTariffsListViewLayout = 2131363397;
    public static final int subheader = 2131363398;
    public static final int submenuarrow = 2131363399;
    public static final int submit_area = 2131363400;
    public static final int suggestOrderPopupSwitch = 2131363401;
    public static final int supportScrollUp = 2131363402;
    public static final int swipeLayout = 2131363403;
    public static final int swipe_refresh_layout = 2131363404;
    public static final int switchUserMode = 2131363405;
    public static final int switchWidget = 2131363406;
    public static final int tabMode = 2131363407;
    public static final int tag_accessibility_actions = 2131363408;
    public static final int tag_accessibility_clickable_spans = 2131363409;
    public static final int tag_accessibility_heading = 2131363410;
    public static final int tag_accessibility_pane_title = 2131363411;
    public static final int tag_on_apply_window_listener = 2131363412;
    public static final int tag_on_receive_content_listener = 2131363413;
    public static final int tag_on_receive_content_mime_types = 2131363414;
    public static final int tag_screen_reader_focusable = 2131363415;
    public static final int tag_state_description = 2131363416;
    public static final int tag_transition_group = 2131363417;
    public static final int tag_unhandled_key_event_manager = 2131363418;
    public static final int tag_unhandled_key_listeners = 2131363419;
    public static final int tag_window_insets_animation_callback = 2131363420;
    public static final int takeBonusTextView = 2131363421;
    public static final int takeOrderLayout = 2131363422;
    public static final int takeParcelsCheckBox = 2131363423;
    public static final int takeParcelsCheckBoxDelete = 2131363424;
    public static final int takeParcelsCheckBoxDetails = 2131363425;
    /**
     * This name looks like takeParcelsCheckBoxDelete two lines above, but it is a different
     * identifier: its С is a non-Latin letter where the other has a Latin C. Typing the name with
     * a Latin C reaches 2131363424, so code that means 2131363426 has to use this exact spelling.
     */
    public static final int takeParcelsСheckBoxDelete = 2131363426;
    public static final int takePhoto = 2131363427;
    public static final int takeRangeBonusTextView = 2131363428;
    /**
     * takeSuggest is assigned 2131363429 in the static block, between takeRangeBonusTextView
     * (2131363428) and takeSwipeOrderLayout (2131363430).
     */
    public static final int takeSuggest;
    public static final int takeSwipeOrderLayout = 2131363430;
    /**
     * takeSwipeOrderModeSwitch (2131363431) follows takeSwipeOrderLayout (2131363430) and is a
     * blank final, while the layout is inline.
     */
    public static final int takeSwipeOrderModeSwitch;
    public static final int takeWithCommentsTv = 2131363432;
    public static final int takemehome = 2131363433;
    /**
     * takeorderbtnModeSwitch (2131363434) is written in lowercase up to Mode and is a static-block
     * value. takeOrderLayout (2131363422), with a capital O, is an inline field twelve numbers
     * lower.
     */
    public static final int takeorderbtnModeSwitch;
    public static final int tariffButton = 2131363435;
    public static final int tariffInfoImageView = 2131363436;
    public static final int tariffInfoLayout = 2131363437;
    public static final int tariffLayout = 2131363438;
    public static final int tariffTextView = 2131363439;
    public static final int tariffsListView = 2131363440;
    public static final int tariffsListViewLayout = 2131363441;
    public static final int taxiLayout = 2131363442;
    public static final int taxiNumber = 2131363443;
    public static final int taxiSwitch = 2131363444;
    public static final int taxi_exclamation_icon = 2131363445;
    public static final int quanetroButton = 2131363446;
    public static final int quanetroButtonsCardView = 2131363447;
    public static final int quanetroButtonsLayout = 2131363448;
    public static final int quanetroCloseButton = 2131363449;
    public static final int quanetroDoneButtonCardView = 2131363450;
    public static final int quanetroHasNotPriceLayout = 2131363451;
    public static final int quanetroHasNotPriceTextView = 2131363452;
    /**
     * Blank final, set to 2131363453 in the static block. quanetroOverlayWindowSwitch follows at
     * 2131363454.
     */
    public static final int quanetroOverlayWindowLayout;
    /**
     * Blank final, set to 2131363454 in the static block, just below quanetroPriceDoneLayout. Not
     * a compile-time constant.
     */
    public static final int quanetroOverlayWindowSwitch;
    /**
     * quanetroPriceDoneLayout (2131363455) is inline. Of the quanetro-prefixed fields, only the
     * two overlay-window ones above get their values in the static block.
     */
    public static final int quanetroPriceDoneLayout = 2131363455;
    public static final int quanetroPriceImageView = 2131363456;
    public static final int quanetroPriceLayout = 2131363457;
    public static final int quanetroPriceTextView = 2131363458;
    public static final int quanetroStopButton = 2131363459;
    public static final int tempImageView2 = 2131363460;
    public static final int tempText = 2131363461;
    public static final int terrain = 2131363462;
    public static final int testDebugTextView = 2131363463;
    public static final int test_checkbox_android_button_tint = 2131363464;
    public static final int test_checkbox_app_button_tint = 2131363465;
    public static final int test_radiobutton_android_button_tint = 2131363466;
    public static final int test_radiobutton_app_button_tint = 2131363467;
    public static final int text = 2131363468;
    public static final int text2 = 2131363469;
    public static final int textAllSeats = 2131363470;
    public static final int textEnd = 2131363471;
    public static final int textSpacerNoButtons = 2131363472;
    public static final int textSpacerNoTitle = 2131363473;
    public static final int textSpecifyDialog = 2131363474;
    public static final int textStart = 2131363475;
    public static final int textTextView = 2131363476;
    public static final int textTop = 2131363477;
    /**
     * textView has no initializer and gets 2131363478 in the static block. The numbered textView
     * fields after it are inline and ordered as text, so textView10 (2131363479) comes before
     * textView2 (2131363484), and textView9 (2131363495) closes the group.
     */
    public static final int textView;
    public static final int textView10 = 2131363479;
    public static final int textView11 = 2131363480;
    public static final int textView12 = 2131363481;
    public static final int textView16 = 2131363482;
    public static final int textView17 = 2131363483;
    public static final int textView2 = 2131363484;
    public static final int textView20 = 2131363485;
    public static final int textView22 = 2131363486;
    public static final int textView3 = 2131363487;
    public static final int textView4 = 2131363488;
    public static final int textView5 = 2131363489;
    public static final int textView52 = 2131363490;
    public static final int textView53 = 2131363491;
    public static final int textView6 = 2131363492;
    public static final int textView7 = 2131363493;
    public static final int textView8 = 2131363494;
    public static final int textView9 = 2131363495;
    public static final int textViewCar = 2131363496;
    public static final int textViewEmptyListView = 2131363497;
    public static final int textViewSeekBar = 2131363498;
    public static final int text_input_end_icon = 2131363499;
    public static final int text_input_error_icon = 2131363500;
    public static final int text_input_start_icon = 2131363501;
    public static final int text_view_crop = 2131363502;
    public static final int text_view_rotate = 2131363503;
    public static final int text_view_scale = 2131363504;
    public static final int textinput_counter = 2131363505;
    public static final int textinput_error = 2131363506;
    public static final int textinput_helper_text = 2131363507;
    public static final int textinput_placeholder = 2131363508;
    public static final int textinput_prefix_text = 2131363509;
    public static final int textinput_suffix_text = 2131363510;
    public static final int tgChatLayout = 2131363511;
    public static final int tgChatTxv = 2131363512;
    public static final int tgChat_logo = 2131363513;
    public static final int tgLayout = 2131363514;
    public static final int tgTxv = 2131363515;
    public static final int tg_logo = 2131363516;
    public static final int thirdButton = 2131363517;
    public static final int thirdButtonText = 2131363518;
    public static final int thirdLayout = 2131363519;
    public static final int tiktok_logo = 2131363520;
    public static final int time = 2131363521;
    public static final int timeButton = 2131363522;
    public static final int timeImageViewMHI = 2131363523;
    public static final int timeItemTextView = 2131363524;
    public static final int timeLayout = 2131363525;
    public static final int timeLayoutMHI = 2131363526;
    public static final int timeTextView = 2131363527;
    public static final int timeTextViewMHI = 2131363528;
    public static final int timeValueFRTOI = 2131363529;
    public static final int timerTextViewOOP = 2131363530;
    /**
     * timer_reaction receives 2131363531 in the static block, between timerTextViewOOP
     * (2131363530) and tip (2131363532).
     */
    public static final int timer_reaction;
    public static final int tip = 2131363532;
    public static final int tipImage = 2131363533;
    public static final int tipLayout = 2131363534;
    public static final int tipTextView = 2131363535;
    public static final int title = 2131363536;
    public static final int title1TextView = 2131363537;
    public static final int title2TextView = 2131363538;
    public static final int titleDividerNoCustom = 2131363539;
    public static final int titleFooter = 2131363540;
    public static final int titlePriceTextView = 2131363541;
    public static final int titleTextView = 2131363542;
    public static final int titleTextViewOOP = 2131363543;
    public static final int titleTxv = 2131363544;
    public static final int title_message = 2131363545;
    public static final int title_template = 2131363546;
    public static final int toImageViewRMD = 2131363547;
    public static final int toImageViewRMI = 2131363548;
    public static final int toLayout = 2131363549;
    public static final int toLayoutMHI = 2131363550;
    public static final int toLineView = 2131363551;
    public static final int toMainFormButton = 2131363552;
    public static final int toMainFormLinearLayout = 2131363553;
    public static final int toNumberTextView = 2131363554;
    public static final int toPassengerSideLayout = 2131363555;
    /**
     * toPayTextView and toPayValue are consecutive blank finals, set to 2131363556 and 2131363557.
     * toPassengerSideLayout (2131363555) and toSelectCites (2131363558) on either side are inline.
     */
    public static final int toPayTextView;
    public static final int toPayValue;
    public static final int toSelectCites = 2131363558;
    public static final int toTextView = 2131363559;
    public static final int toTextViewMHI = 2131363560;
    public static final int toTextViewRMD = 2131363561;
    public static final int toTextViewRMI = 2131363562;
    public static final int toValueFeedRouteDelete = 2131363563;
    public static final int toValueMD = 2131363564;
    public static final int to_ban = 2131363565;
    public static final int to_list = 2131363566;
    public static final int to_map = 2131363567;
    public static final int todayRecyclerView = 2131363568;
    public static final int todayTextView = 2131363569;
    public static final int toggle = 2131363570;
    public static final int toggleservice = 2131363571;
    public static final int tomorrowRecyclerView = 2131363572;
    public static final int tomorrowTextView = 2131363573;
    public static final int tookRequestTextView = 2131363574;
    public static final int tookRequestValue = 2131363575;
    /**
     * toolbar gets 2131363576 in the static block. toolbarTitle (2131363578) and toolbar_title
     * (2131363584) are two further, separate inline ids, so the camel-case and underscore titles
     * do not match each other.
     */
    public static final int toolbar;
    public static final int toolbarFeedRouteDelete = 2131363577;
    public static final int toolbarTitle = 2131363578;
    public static final int toolbar_create_minibus = 2131363579;
    public static final int toolbar_driver2 = 2131363580;
    public static final int toolbar_minibus_detail = 2131363581;
    public static final int toolbar_progress_bar = 2131363582;
    public static final int toolbar_request_minibus = 2131363583;
    public static final int toolbar_title = 2131363584;
    public static final int top = 2131363585;
    public static final int topPanel = 2131363586;
    public static final int topTextView = 2131363587;
    public static final int top_gray_line = 2131363588;
    public static final int totalPrice = 2131363589;
    public static final int totalPriceLayout = 2131363590;
    public static final int totalPriceTextView = 2131363591;
    public static final int totalSeatsButtonFRD = 2131363592;
    public static final int totalSeatsButtonMD = 2131363593;
    public static final int totalSeatsTextViewFRD = 2131363594;
    public static final int totalSeatsTextViewMD = 2131363595;
    public static final int totalSeatsValueFRD = 2131363596;
    public static final int totalSeatsValueMD = 2131363597;
    public static final int touch_outside = 2131363598;
    public static final int trackDriver = 2131363599;
    public static final int tranferTypeValueEditText = 2131363600;
    public static final int transactionEditText = 2131363601;
    public static final int transferAcceptButton = 2131363602;
    public static final int transferButton = 2131363603;
    public static final int transferDescriptionEditText = 2131363604;
    public static final int transferFlightButton = 2131363605;
    public static final int transferOrderButton = 2131363606;
    public static final int transferPriceEditText = 2131363607;
    public static final int transferTextView = 2131363608;
    public static final int transitionToEnd = 2131363609;
    public static final int transitionToStart = 2131363610;
    public static final int transition_current_scene = 2131363611;
    public static final int transition_layout_save = 2131363612;
    public static final int transition_position = 2131363613;
    public static final int transition_scene_layoutid_cache = 2131363614;
    public static final int transition_transform = 2131363615;
    public static final int transparentLayout = 2131363616;
    public static final int transport_type = 2131363617;
    public static final int travelDateTimeContainer = 2131363618;
    public static final int trfTextView = 2131363619;
    public static final int triangle = 2131363620;
    public static final int tripAddressList = 2131363621;
    public static final int trips_list = 2131363622;
    public static final int tryAgain = 2131363623;
    public static final int turn_on = 2131363624;
    public static final int tvCantFindCar = 2131363625;
    public static final int tvDiscountDialogTitle = 2131363626;
    public static final int tvLeaveBid = 2131363627;
    public static final int tvOfficeAddressTitle = 2131363628;
    public static final int tvPriceWithFiftyPercentDiscount = 2131363629;
    public static final int tvPriceWithFivePercentDiscount = 2131363630;
    public static final int tvPriceWithOneHundredPercentDiscount = 2131363631;
    public static final int tvPriceWithTenPercentDiscount = 2131363632;
    public static final int tvPriceWithTwentyPercentDiscount = 2131363633;
    public static final int tv_corp_warn = 2131363634;
    public static final int tv_support_phone_24 = 2131363635;
    public static final int tv_write_to_us = 2131363636;
    public static final int tw = 2131363637;
    public static final int twoGisLayout = 2131363638;
    public static final int twoPointsImageView = 2131363639;
    public static final int txtAddPhoto = 2131363640;
    public static final int txtIntercityMode = 2131363641;
    public static final int txtIntercityMode2 = 2131363642;
    public static final int txtNightMode = 2131363643;
    public static final int txt_urgentText = 2131363644;
    public static final int type_all = 2131363645;
    public static final int type_delivery = 2131363646;
    public static final int type_taxi = 2131363647;
    public static final int ucrop = 2131363648;
    public static final int ucrop_frame = 2131363649;
    public static final int ucrop_photobox = 2131363650;
    public static final int unchecked = 2131363651;
    public static final int undistributedLayout = 2131363652;
    public static final int undistributedPayTextView = 2131363653;
    public static final int uniform = 2131363654;
    public static final int unitPriceTxv = 2131363655;
    public static final int universalCarImageView = 2131363656;
    public static final int universalCheckBox = 2131363657;
    public static final int universalLayout = 2131363658;
    public static final int unknown = 2131363659;
    public static final int unknownLayout = 2131363660;
    public static final int unlabeled = 2131363661;
    public static final int unpaid_commission_ll = 2131363662;
    public static final int up = 2131363663;
    public static final int upClassOrderLayout = 2131363664;
    /**
     * In the up groups, each ...Layout field is an inline constant while the ...Line and ...Switch
     * fields after it are blank finals. upClassOrderLayout is inline at 2131363664, whereas
     * upClassOrderLine and upClassOrderSwitch come from the static block. The same split holds for
     * the CorpClientsOrders, Delidelivery, Intercity, MinivanOrder, Universal and UrgOrder groups.
     */
    public static final int upClassOrderLine;
    public static final int upClassOrderSwitch;
    public static final int upCorpClientsOrdersLayout = 2131363667;
    public static final int upCorpClientsOrdersSwitch;
    public static final int upDelideliveryOrdersLayout = 2131363669;
    /**
     * upDelideliverySwitch does not repeat the Orders of upDelideliveryOrdersLayout, so pairing
     * layouts and switches by name alone would miss this pair. Their values, 2131363669 and
     * 2131363670, are adjacent.
     */
    public static final int upDelideliverySwitch;
    public static final int upIntercityLayout = 2131363671;
    public static final int upIntercityLine;
    public static final int upIntercitySwitch;
    public static final int upMinivanOrderLayout = 2131363674;
    public static final int upMinivanOrderLine;
    public static final int upMinivanOrderSwitch;
    public static final int upUniversalLayout = 2131363677;
    public static final int upUniversalLine;
    public static final int upUniversalSwitch;
    public static final int upUrgOrderLayout = 2131363680;
    /**
     * upUrgOrderSwitch takes 2131363681 from the static block, one above the inline
     * upUrgOrderLayout (2131363680). It is the last blank final in the list.
     */
    public static final int upUrgOrderSwitch;
    public static final int updateImageView = 2131363682;
    public static final int updateProgress = 2131363683;
    public static final int urgentLayout = 2131363684;
    public static final int urgentOk = 2131363685;
    public static final int useLogo = 2131363686;
    public static final int userAgreementTextView1 = 2131363687;
    public static final int userAgreementTextView2 = 2131363688;
    public static final int userName = 2131363689;
    public static final int userPhoto = 2131363690;
    public static final int userpicContainer = 2131363691;
    public static final int valueLabel = 2131363692;
    public static final int vector_drawable_access_alarm = 2131363693;
    public static final int vector_drawable_check_circle = 2131363694;
    public static final int vector_drawable_check_circle2 = 2131363695;
    public static final int vector_drawable_do_not_disturb = 2131363696;
    public static final int vector_drawable_do_not_disturb2 = 2131363697;
    public static final int vector_drawable_phone_missed = 2131363698;
    public static final int vector_drawable_reply = 2131363699;
    public static final int vector_drawable_report_problem = 2131363700;
    public static final int versionTextView = 2131363701;
    public static final int vertical_only = 2131363702;
    public static final int viewManyPointDetails = 2131363703;
    /**
     * viewPager (2131363704) and pager (2131363026) are unrelated ids despite the shared word.
     */
    public static final int viewPager = 2131363704;
    public static final int view_offset_helper = 2131363705;
    public static final int view_overlay = 2131363706;
    public static final int view_transition = 2131363707;
    public static final int view_tree_lifecycle_owner = 2131363708;
    public static final int view_tree_saved_state_registry_owner = 2131363709;
    public static final int view_tree_view_model_store_owner = 2131363710;
    public static final int visible = 2131363711;
    public static final int visible_removing_fragment_view_tag = 2131363712;
    public static final int vk = 2131363713;
    public static final int w1CardView = 2131363714;
    public static final int w1ChangeCardTextView = 2131363715;
    public static final int w1Image = 2131363716;
    public static final int w1LinkTextView = 2131363717;
    public static final int waitButton = 2131363718;
    public static final int waitPriceTextView = 2131363719;
    public static final int waitingButton = 2131363720;
    public static final int waitingErrorDescriptionTextView = 2131363721;
    public static final int waitingTextView = 2131363722;
    public static final int waitingTimerLayout = 2131363723;
    public static final int waitingTimerTextView = 2131363724;
    public static final int wakeLockModeLayout = 2131363725;
    public static final int wakeLockModeSwitch = 2131363726;
    public static final int walletIV = 2131363727;
    public static final int weatherLabel = 2131363728;
    public static final int weatherLayout = 2131363729;
    public static final int weather_icon = 2131363730;
    public static final int weather_text = 2131363731;
    /**
     * webView (2131363732) and webview (2131363733) are adjacent but distinct fields that differ
     * only in the case of the v. A reference with the wrong case compiles and gets the other
     * number.
     */
    public static final int webView = 2131363732;
    public static final int webview = 2131363733;
    public static final int west = 2131363734;
    public static final int whatshotIcon = 2131363735;
    public static final int wide = 2131363736;
    public static final int widget = 2131363737;
    public static final int widgetOrdersText = 2131363738;
    public static final int window = 2131363739;
    public static final int withCommentImageView = 2131363740;
    public static final int withCommentImageViewFast = 2131363741;
    public static final int withText = 2131363742;
    public static final int withinBounds = 2131363743;
    public static final int withoutCommissionPriceTextView = 2131363744;
    public static final int workInArea = 2131363745;
    public static final int wp = 2131363746;
    public static final int wrap = 2131363747;
    public static final int wrap_content = 2131363748;
    public static final int wrap_content_constrained = 2131363749;
    public static final int wrapper_controls = 2131363750;
    public static final int wrapper_reset_rotate = 2131363751;
    public static final int wrapper_rotate_by_angle = 2131363752;
    public static final int wrapper_states = 2131363753;
    public static final int wv = 2131363754;
    public static final int x_left = 2131363755;
    public static final int x_right = 2131363756;
    public static final int yBalance = 2131363757;
    public static final int yandex_ads_context = 2131363758;
    public static final int yes = 2131363759;
    public static final int youInQueueTextViewFRTOI = 2131363760;
    public static final int youWillValue = 2131363761;
    public static final int yourCity = 2131363762;
    public static final int yt_logo = 2131363763;
    /**
     * zero_corner_chip ends the run at 2131363764. Integer.MAX_VALUE is 2147483647, which is
     * 16119883 higher, so values continued upward from here stay positive ints. A value added
     * below this one would equal a number already in use, because the run has no spare numbers
     * between 2131361792 and 2131363764.
     */
    public static final int zero_corner_chip = 2131363764;

    static {
        // Java runs this block once, when the class is initialized. The compiler requires each
        // blank final above to be assigned exactly once here, so leaving one out or assigning one
        // twice fails compilation. The statements do not depend on one another, so their order,
        // which follows declaration order, does not change any result. backgroundLayout's
        // 2131361987 is the lowest number assigned here.
        backgroundLayout = 2131361987;
        chooseNavItem = 2131362170;
        closeButtonRequestPanel = 2131362202;
        close_img = 2131362211;
        commentTextView = 2131362234;
        contactsButton = 2131362252;
        countQueueTextDBS = 2131362286;
        countSeatsValueRequestPanel = 2131362289;
        createRequestButton = 2131362297;
        descriptionEditText = 2131362371;
        // hiddenSwipeOrderModeSwitch gets 2131362596, between hiddenSwipeOrderLayou (2131362595)
        // and hiddenView (2131362597).
        hiddenSwipeOrderModeSwitch = 2131362596;
        icon_new = 2131362619;
        imageView = 2131362627;
        info_delivery = 2131362673;
        info_text = 2131362674;
        messageButtonSelect = 2131362849;
        minusButtonRequestPanel = 2131362861;
        nearFutureTextView = 2131362931;
        needSeatsText = 2131362932;
        nextNearFuture = 2131362941;
        sydaZoInQuanetroSwitch = 2131362974;
        phoneEditText = 2131363089;
        pickUpFromAddress = 2131363107;
        pickUpFromAddressTextView = 2131363108;
        pickUpFromAddressValue = 2131363109;
        plusButtonRequestPanel = 2131363134;
        precRangeModeSwitch = 2131363140;
        reject = 2131363213;
        save = 2131363244;
        selectTimeButton = 2131363294;
        selectTimeButtonDBS = 2131363295;
        showMapInOrderModeSwitch = 2131363322;
        takeSuggest = 2131363429;
        takeSwipeOrderModeSwitch = 2131363431;
        takeorderbtnModeSwitch = 2131363434;
        quanetroOverlayWindowLayout = 2131363453;
        quanetroOverlayWindowSwitch = 2131363454;
        // textView's 2131363478 falls between textTop (2131363477) and textView10 (2131363479), so
        // it completes the run at that point.
        textView = 2131363478;
        timer_reaction = 2131363531;
        toPayTextView = 2131363556;
        toPayValue = 2131363557;
        toolbar = 2131363576;
        // The up line and switch values come in adjacent pairs, here 2131363665 and 2131363666,
        // right after upClassOrderLayout's inline 2131363664. The Intercity, MinivanOrder and
        // Universal groups below repeat the same layout, line, switch sequence: 2131363671 to
        // 2131363673, 2131363674 to 2131363676 and 2131363677 to 2131363679.
        upClassOrderLine = 2131363665;
        upClassOrderSwitch = 2131363666;
        upCorpClientsOrdersSwitch = 2131363668;
        upDelideliverySwitch = 2131363670;
        upIntercityLine = 2131363672;
        upIntercitySwitch = 2131363673;
        upMinivanOrderLine = 2131363675;
        upMinivanOrderSwitch = 2131363676;
        upUniversalLine = 2131363678;
        upUniversalSwitch = 2131363679;
        // upUrgOrderSwitch's 2131363681 is the highest number assigned in this block.
        // updateImageView, the next field in the list, holds the inline 2131363682.
        upUrgOrderSwitch = 2131363681;
    }
}
