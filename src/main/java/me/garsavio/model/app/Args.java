/*
 * Defines the string constants that other code uses as key names, so that a writer and a reader
 * agree on the same literal text. Almost every key is a fixed public constant, and ARG_USER_DEF
 * builds numbered keys from a prefix and an index. Constants are grouped loosely by the short
 * prefix of their values (c, z, k, h, hp, hw, j, f, g, d, m), but groups are declared out of order
 * and several keys use spelled-out words instead. Only the string value matters when keys are
 * matched, never the constant's name, so two constants with equal values act as one key.
 */
package me.garsavio.model.app;

/**
 * There is no instance state. Everything is static, so the class is only used through its
 * constants and ARG_USER_DEF.
 */
public class Args {

    /**
     * The c group is declared out of order (c000, c001, c1, c2, c0, c4) and has no c3.
     * ARG_DOC_DETAIL sits in it but uses the spelled-out value "clinic_doc_detail".
     */
    public static final String ARG_REG_TITLE                  = "c000";
    public static final String ARG_REG_HIDE_SUBTITLE          = "c001";
    public static final String ARG_DOC_DETAIL                 = "clinic_doc_detail";
    public static final String ARG_AUTH_ONLY                  = "c1";
    public static final String ARG_BADGES                     = "c2";
    public static final String ARG_ACCOUNT_TYPE               = "c0";
    public static final String ARG_ACTION                     = "c4";

    /**
     * Appends the index in decimal to "u", so 3 gives "u3", 0 gives "u0" and -2 gives "u-2". Each
     * call builds a new string, so compare results with equals, not ==. No fixed constant in this
     * class starts with "u" followed by a digit or a minus sign, so a generated key never equals
     * one of them.
     */
    public static String ARG_USER_DEF(int index){
        return "u" + index;
    }

    /**
     * Values here use the z prefix, except ARG_AGE, which is the plain word "age". There is no z10
     * or z11, and z2 belongs to ARG_BIRTHDAY, declared at the end of the group.
     */
    public static final String ARG_ID                         = "z0";
    public static final String ARG_NAME                       = "z1";
    public static final String ARG_AGE                        = "age";
    public static final String ARG_SEX                        = "z3";
    public static final String ARG_TYPE                       = "z4";
    public static final String ARG_WEB_URL                    = "z5";
    public static final String ARG_WEB_TITLE                  = "z6";
    public static final String ARG_SEARCH_KEY                 = "z7";
    public static final String ARG_SEARCH_MODE                = "z8";
    public static final String ARG_SEARCH_ONLY                = "z9";
    public static final String ARG_SORT                       = "z12";
    public static final String ARG_DATA                       = "z13";
    public static final String ARG_BIRTHDAY                   = "z2";

    /**
     * The k group covers k0 to k5 with no gaps, though it is declared starting from k2.
     */
    public static final String ARG_USERNAME                   = "k2";
    public static final String ARG_PASSWORD                   = "k3";
    public static final String ARG_AUTOLOGIN                  = "k4";
    public static final String ARG_NOLOGIN                    = "k5";
    public static final String ARG_SATISFACTION               = "k0";
    public static final String ARG_FROM                       = "k1";

    /**
     * ARG_AMOUNT uses "hp18", a different string from the "h18" of ARG_ORDER, so the two never
     * collide.
     */
    public static final String ARG_DATE                       = "h12";
    public static final String ARG_TIME                       = "h13";
    public static final String ARG_DATE_STR                   = "h16";
    public static final String ARG_DURATION                   = "h15";
    public static final String ARG_ORDER_ID                   = "h14";
    public static final String ARG_ORDER                      = "h18";
    public static final String ARG_AMOUNT					  = "hp18";

    /**
     * Across the whole class, every key from h0 to h18 is used, spread over several blocks, and h8
     * and h9 are each used twice.
     */
    public static final String ARG_CHANNEL_ID                 = "h3";
    public static final String ARG_CHANNEL_NAME               = "h4";
    public static final String ARG_CHANNEL_TYPE               = "h5";
    public static final String ARG_IS_NEW                     = "h6";
    public static final String ARG_IS_UNPAID                  = "h7";
    public static final String ARG_IS_WELCOME                 = "h8";
    /**
     * ARG_IS_WELCOME and ARG_IS_QUOTA have the same value "h8". A value stored under either
     * constant is read back through the other, so they cannot hold two separate values at once.
     */
    public static final String ARG_IS_QUOTA                   = "h8";
    /**
     * ARG_PAID_SRC shares "h9" with ARG_IS_CLINIC_ORDER, declared further down, and behaves like
     * the h8 pair above.
     */
    public static final String ARG_PAID_SRC                   = "h9";
    public static final String ARG_ERROR_MSG				  = "h1";
    public static final String ARG_SUCCEED_MSG				  = "h2";
    public static final String ARG_PROBLEM_STATUS             = "h0";

    /**
     * Every value in the drug group starts with "drug_", so none can match the short prefixed
     * keys.
     */
    public static final String ARG_DRUG_INFO                  = "drug_info";
    public static final String ARG_DRUG_NAME                  = "drug_name";
    public static final String ARG_DRUG_PRICE                 = "drug_price";
    public static final String ARG_DRUG_MARKET_PRICE          = "drug_market_price";
    public static final String ARG_DRUG_ORDER_ID              = "drug_order_id";
    public static final String ARG_DRUG_QUERY                 = "drug_query";
    public static final String ARG_DRUG_TYPE                  = "drug_type";
    public static final String ARG_DRUG_FIRST_CATEGORY        = "drug_first_category";
    public static final String ARG_DRUG_SETTLEMENT_RESULT     = "drug_settlement_result";
    public static final String ARG_DRUG_NEW_ADDRESS           = "drug_new_address";
    public static final String ARG_DRUG_ADDRESS_INFO          = "drug_address_info";
    /**
     * The string value reads "drug_from_cart". Matching uses that text, not the constant's name.
     */
    public static final String ARG_DRUG_FORM_CART             = "drug_from_cart";
    public static final String ARG_DRUG_ORDER_HAS_PAY         = "drug_order_has_pay";
    public static final String ARG_DRUG_ID                    = "drug_id";

    /**
     * Keys are compared exactly, so the capital A in this value must be kept by anything that
     * spells it out.
     */
    public static final String ARG_ASSESS_STAR                = "emergency_call_Assess_star";

    /**
     * The j group uses j1 to j5, j7 and j8, with no j6.
     */
    public static final String ARG_DEPARTMENT                 = "j1";
    public static final String ARG_HOSPITAL_NAME              = "j3";
    public static final String ARG_IMAGE_LOCAL                = "j4";
    public static final String ARG_IMAGE_REMOTE               = "j5";
    public static final String ARG_BODY_PARTS                 = "j2";
    public static final String ARG_CLINIC_INFO                = "j7";
    public static final String ARG_IS_FORGET                  = "j8";

    /**
     * The f1 to f5 keys are declared here. ARG_DOCTOR_REMARKS, in the same block, takes g2 from
     * the g group further down.
     */
    public static final String ARG_DOCTOR_ID                  = "f4";
    public static final String ARG_DOCTOR_NAME                = "f5";
    public static final String ARG_DOCTOR_REMARKS             = "g2";
    public static final String ARG_CLINIC_ID                  = "f2";
    public static final String ARG_CLINIC_NAME                = "f3";
    public static final String ARG_PROBLEM_ID                 = "f1";

    /**
     * The three expertise keys end in 7, 5 and 6, so their suffixes do not follow declaration
     * order.
     */
    public static final String ARG_EXPERTISE                  = "expertise_7";
    public static final String ARG_EXPERTISE_ID               = "expertise_5";
    public static final String ARG_CHILD_EXPERTISE_ID         = "expertise_6";
    public static final String ARG_DOCTOR_TYPE                = "f8";
    public static final String ARG_IS_CHOSEN_DOC              = "h10";

    /**
     * This has the same value "h9" as ARG_PAID_SRC, so the two constants address one key.
     */
    public static final String ARG_IS_CLINIC_ORDER            = "h9";
    public static final String ARG_CAN_GUAHAO                 = "h17";

    public static final String ARG_PROBLEM_CONTENT            = "h11";
    public static final String ARG_CONTENT                    = "hp12";
    /**
     * Unlike the short codes, this value is a dotted, class-like string written out literally. It
     * is not derived from the class, so moving or renaming Args leaves the key unchanged.
     */
    public static final String ARG_ATTACHED_CONTENT           = "me.garsavio.models.app.Args.ARG_ATTACHED_CONTENT";

    public static final String ARG_NEWS_DIGEST                = "d2";
    public static final String ARG_NEWS_IS_HOT                = "d1";
    public static final String ARG_NEWS_TYPE                  = "d0";
    /**
     * ARG_THEME and ARG_FRAGMENT_CLASS take hp11 and hp13, while hp12 is ARG_CONTENT above. The hp
     * series is split across several blocks.
     */
    public static final String ARG_THEME                      = "hp11";
    public static final String ARG_FRAGMENT_CLASS             = "hp13";

    /**
     * The g group runs g0 to g14 in total, with g4 to g7 declared in the next block and g2 in the
     * doctor block above.
     */
    public static final String ARG_DOCTOR_TITLE               = "g0";
    public static final String ARG_DOCTOR_STAR                = "g1";
    public static final String ARG_DOCTOR_STAR_LIST           = "g3";
    public static final String ARG_IMAGE_URL                  = "g8";
    public static final String ARG_PRICE                      = "g9";
    public static final String ARG_PRODUCT_URL                = "g10";
    public static final String ARG_PRODUCT_RATE               = "g11";
    public static final String ARG_PHONE                      = "g12";
    public static final String ARG_BALANCE                    = "g13";
    public static final String ARG_GOOD_AT                    = "g14";

    public static final String ARG_DOCTOR_COST_TEXT           = "g7";
    public static final String ARG_DOCTOR_TEXT_PRICE          = "g6";
    public static final String ARG_DOCTOR_PHONE_PRICE         = "g5";
    public static final String ARG_DOCTOR_PHONE_HOURS         = "g4";

    public static final String ARG_PROBLEM_IS_CURRENT         = "hp15";
    public static final String ARG_PROBLEM_EXCEED_LIMIT       = "hp16";
    public static final String ARG_SUBSCRIBE_MODIFY           = "hp20";
    public static final String ARG_GRAVITY                    = "hp10";
    public static final String ARG_TIP_ID                     = "hp6";
    public static final String ARG_TIP_PROGRAM                = "hp7";
    public static final String ARG_TIP_AVATAR_URL             = "hp9";
    public static final String ARG_TIP_RECORD                 = "hp8";
    public static final String ARG_TIP_IMAGE_PATH             = "hp1";
    public static final String ARG_TIP_IMAGE_SCALE            = "hp2";
    public static final String ARG_TIP_ASPECT_X               = "hp3";
    public static final String ARG_TIP_ASPECT_Y               = "hp4";
    public static final String ARG_TIP_PROGRAM_ID             = "hp5";
    /**
     * "hp7_2" is a different string from the "hp7" of ARG_TIP_PROGRAM, so the two keys hold
     * separate values.
     */
    public static final String ARG_TIP_PROGRAM_TITLE          = "hp7_2";
    public static final String ARG_GOTO_MY_PROBLEM            = "hp21";
    public static final String ARG_QUEUED_PROBLEM_ID          = "hp19";
    public static final String ARG_PROBLEM_TITLE              = "hp14";
    public static final String ARG_PAY_METHOD                 = "hp17";

    public static final String ARG_DOCTOR_ASSESS_NUM          = "f9";
    /**
     * ARG_DOCTOR_CAN_GUAHAO ("fb") and ARG_CAN_GUAHAO ("h17") are distinct keys, so a value stored
     * under one is not found under the other.
     */
    public static final String ARG_DOCTOR_CAN_GUAHAO          = "fb";

    /**
     * ARG_GENDER ("gender") and ARG_SEX ("z3") are also separate keys.
     */
    public static final String ARG_GENDER                     = "gender";

    /**
     * The m group uses m1 to m6 and m8, with no m7. The values are not in declaration order.
     */
    public static final String ARG_DEST_NAME                  = "m1";
    public static final String ARG_DEST_LAT                   = "m2";
    public static final String ARG_DEST_LNG                   = "m3";
    public static final String ARG_ADDRESS                    = "m6";
    public static final String ARG_MY_LAT                     = "m4";
    public static final String ARG_MY_LNG                     = "m5";
    public static final String ARG_PATIENT_INFO               = "m8";

    public static final String ARG_IS_FAVOR                   = "d3";
    public static final String ARG_FAVOR_NUM                  = "d4";
    public static final String ARG_SHARE_NUM                  = "d6";
    public static final String ARG_TITLE                      = "d5";
    /**
     * ARG_STEP_COUNTER_STATUS takes "hw27" from the hw series even though it sits among the d
     * keys.
     */
    public static final String ARG_STEP_COUNTER_STATUS        = "hw27";
    public static final String ARG_IS_SUB                     = "d7";
    public static final String ARG_VOLUNTEER                  = "d8";
    public static final String ARG_SHARE_TEXT                 = "n0";
    public static final String ARG_WAP_SHARE_KEY              = "share_key";

    /**
     * Values in this block mix the f series ("f7", "f0", "fa") with a spelled-out "arg_tab_type".
     */
    public static final String ARG_NEWS_TAB                   = "f7";
    public static final String ARG_TAB_INDEX                  = "f0";
    public static final String ARG_TAB_NAME                   = "fa";
    public static final String ARG_TAB_TYPE                   = "arg_tab_type";

    public static final String ARG_ORDER_TYPE                 = "hw19";
    public static final String ARG_ASK_VIA_PHONE              = "f6";
    public static final String ARG_ADD_REG_ID                 = "add_reg_id";
    public static final String ARG_ADD_REG_DETAIL             = "add_reg_detail";

    public static final String ARG_PROBLEM_PAID               = "hw25";

    public static final String ARG_VIP_INTRO                  = "vip1";
    public static final String ARG_VIP_USE_PHONE              = "vip_use_phone";
    public static final String ARG_GOTO_USERCENTER            = "goto_usercenter";
    /**
     * The hw keys from hw19 to hw28 are spread over this and nearby blocks. None of them repeat.
     */
    public static final String ARG_PAYMENT_NEED_SUCC_BROADCAST  = "hw23";
    public static final String ARG_UNION_ORDER_INFO             = "hw20";
    public static final String ARG_UNION_ORDER_STATE_INFO       = "hw21";
    public static final String ARG_PAYMENT_STATUS               = "hw22";
    public static final String ARG_PAYMENT_USE_ALIPAY			= "hw24";
    public static final String ARG_VIEW_FROM                    = "hw26";
    public static final String ARG_SHOW_LEFT_MENU               = "show_left_menu";

    public static final String ARG_START_DATE                   = "start_date";
	public static final String ARG_END_DATE                     = "end_date";
	public static final String ARG_CREATE_ORDER_INFO            = "create_order_info";

    public static final String ARG_BIND_PHONE_SHOW_SKIP			="hw28";
    
    public static final String ARG_COMMUNITY_ID                 ="community_id";
    public static final String ARG_COMMUNITY_NAME               ="community_name";
    
    public static final String ARG_REPLY_ID               		="reply_id";
    public static final String ARG_REPLY_UNREAD_COUNT			="reply_unread_count";
    
    /**
     * ARG_CYACT and the three coin keys share the "arg_" prefix and take arg_1 to arg_4 between
     * them.
     */
    public static final String ARG_CYACT               	 		="arg_1";
    
    public static final String ARG_COIN_TASK_INFO        		= "arg_2";
    public static final String ARG_COIN_INVITE_SMS          	= "arg_3";
    public static final String ARG_COIN_INVITE_WX    	        = "arg_4";
    
    public static final String ARG_WEAR_TYPE_ID                = "wear_type_id";
    public static final String ARG_WEAR_TYPE_INDEX_NUM         = "wear_type_index_num";
    public static final String ARG_WEAR_TYPE_NAME              = "wear_type_name";
    public static final String ARG_WEAR_TYPE_RECORD_NUM        = "wear_type_record_num";
    public static final String ARG_WEAR_REPORT_RRECORD_NUM     = "wear_report_record_num";
    public static final String ARG_WEAR_REPORT_INDEX_NUM       = "wear_report_index_num";
    /**
     * This value is the constant's own name in capitals, unlike the lowercase words around it.
     */
    public static final String ARG_THANK_DOCTOR_CONTENT        = "ARG_THANK_DOCTOR_CONTENT";
    
    public static final String ARG_COMMUNITY_POST_ID           = "post_id";

    /**
     * Both values are plain words, with no group prefix.
     */
    public static final String ARG_ITEM_CLICK_LISTENER_CLASS   = "item_click_listener_class";
    public static final String ARG_VIEW_HOLDER_CLASS           = "view_holder_class";

    public static final String ARG_BLOCK_IMAGE  = "block_image";
        
    public static final String ARG_TOPIC_ID                   = "topic_id";
    public static final String ARG_TOPIC_USERS                = "topic_users";
    public static final String ARG_TOPIC_CONTENT              = "topic_content";
    public static final String ARG_TOPIC_IMAGE                = "topic_image";
    public static final String ARG_TOPIC_DETAIL               = "topic_detail";
    public static final String ARG_FIRST_ENTER                = "first_enter";

    public static final String ARG_MAIN_ID_1                  = "main_id1";
    public static final String ARG_MAIN_ID_2                  = "main_id2";

    public static final String ARG_IS_MINE                  = "is_mine";
    
    /**
     * The EHR keys are generic words with no group prefix. "uid" starts with "u" but never comes
     * out of ARG_USER_DEF, whose results always have a digit or "-" right after the u.
     */
    public static final String ARG_EHR_EDITABLE                     = "editable";
    public static final String ARG_EHR_TYPE                     = "ehrtype";
    public static final String ARG_EHR_UID                     = "uid";
    public static final String ARG_NAVFROM_ROOT ="navroot";
    
    /**
     * The value "return_immediately" does not match the constant name ARG_RETURN. Only the value
     * is compared.
     */
    public static final String ARG_RETURN = "return_immediately";
}
