/*
 * Gives each named feature a fixed string key, grouped under session, load and monetization
 * section comments and followed by further unlabelled groups. Code holding a key string turns it
 * back into a constant with fromKey, which scans the constants in declaration order. No two
 * constants share a key string, so each key maps to at most one constant. Inserting a constant
 * shifts the ordinal of every constant after it.
 */
package adn.analytics

enum class FeatureKey(val key: String){
    // Section: Session
    UNITY_VERSION("unity_version"),
    VSAUCE_VERSION("vsauce_version"),
    SESSION_ID("session_id"),
    INSTALL_DATE("install_date"),
    SESSION_START_DATE("session_start_date"),
    APP_OPEN_COUNT_SINCE_INSTALL("app_open_count_since_install"),
    SESSION_COUNT_SINCE_INSTALL("session_count_since_install"),
    VAN_USER_ID("van_user_id"),
    MMP_ID("mmp_id"),
    GAME_COUNT_SINCE_INSTALL("game_count_since_install"),
    GAME_COUNT("game_count"),
    PERF_METRICS("perf_metrics"),
    GAME_COUNT_SUCCESS("game_count_success"),
    PLAY_TIME("play_time"),
    TOTAL_TIME("total_time"),
    ATTRIBUTION("attribution"),

    // Section: Load
    FS_LOAD_INDEX("fs_load_index"),
    RV_LOAD_INDEX("rv_load_index"),
    FS_COUNT_SINCE_INSTALL("fs_count_since_install"),
    RV_COUNT_SINCE_INSTALL("rv_count_since_install"),
    FS_CLICK_COUNT_SINCE_INSTALL("fs_click_count_since_install"),
    RV_CLICK_COUNT_SINCE_INSTALL("rv_click_count_since_install"),
    REV_GEN("rev_gen"),
    REV_GEN_SINCE_INSTALL("rev_gen_since_install"),
    VAN_IMPRESSION_ID("van_impression_id"),
    VAN_FS_IMPRESSION_ID("van_fs_impression_id"),
    VAN_RV_IMPRESSION_ID("van_rv_impression_id"),
    COUNT_REQ("count_req"),
    HAS_LAST_CLICK("has_last_click"),
    LAST_X_SESSION_DESC("last_x_session_desc"),
    PREV_X_SESSION_DESC("prev_x_session_desc"),
    FIRST_X_SESSION_DESC("first_x_session_desc"),
    HAS_SKIP_PRIOR_RV("has_skip_prior_rv"),

    // Section: Monetization
    ADS_CONSENT_GIVEN("ads_consent_given"),
    IDFA_AUTHORIZATION_STATUS("idfa_authorization_status"),
    PURCHASE_SINCE_INSTALL("purchase_since_install"),
    IS_PREMIUM("is_premium"),

    /**
     * The constants from here to the end of the list sit under no section comment.
     */
    AIRPLANE_MODE_ENABLE("airplane_mode_enable"),
    CONNECTIVITY("connectivity"),
    BATTERY("battery"),
    BATTERY_SAVER_ENABLE("battery_saver_enable"),
    BATT_CHARGE("batt_charge"),
    AVAILABLE_DISK_SPACE("available_disk_space"),
    TOTAL_DISK_SPACE("total_disk_space"),

    DO_NOT_DIST("do_not_dist"),

    GAID("gaid"),
    APPSET_ID("appset_id"),
    LIMIT_AD_TRACKING("limit_ad_tracking"),
    GLOBAL_TOKEN_INDEX("global_token_index"),
    TOKEN_INDEX("token_index"),
    UTC_DATE("utc_date"),
    LOCAL_DATE("local_date"),
    DATE("date"),
    SDK_VERSION("sdk_version"),
    APP_VERSION("app_version"),
    TEST_MODE("test_mode"),
    DEVICE_MODEL("device_model"),
    DEVICE_MANUFACTURER("device_manufacturer"),
    BLUETOOTH("bluetooth"),
    DARK_MODE_ENABLE("dark_mode_enable"),
    HEADSET("headset"),
    SOUND_ENABLE("sound_enable"),
    PPI("ppi"),
    IS_WALKING("is_walking"),
    KEYBOARD_LANG("keyboard_lang"),
    ORIENTATION("orientation"),
    DO_NOT_SELL("do_not_sell"),
    PREV_SESSION_START_DATE("prev_session_start_date"),
    IDFV("idfv"),
    IDFA("idfa"),
    APPSTORE_ID("appstore_id"),
    PLUGIN_VERSION("plugin_version"),
    APPSET_ID_SCOPE("appset_id_scope"),
    BOOT_TIME("boot_time"),
    /**
     * The V2 keys are distinct strings from their unversioned counterparts, so
     * fromKey("total_time") returns TOTAL_TIME, never NATIVE_TOTAL_TIME_V2.
     */
    NATIVE_TOTAL_TIME_V2("native_total_time_v2"),
    NATIVE_APP_INSTALL_DATE_V2("native_app_install_date_v2"),
    NATIVE_APP_OPEN_COUNT_SINCE_INSTALL_V2("native_app_open_count_since_install_v2"),
    NATIVE_SESSION_COUNT_SINCE_INSTALL_V2("native_session_count_since_install_v2"),
    NATIVE_APP_OPEN_DATE_V2("native_app_open_date_v2"),
    NATIVE_PREVIOUS_APP_OPEN_DATE_V2("native_previous_app_open_date_v2"),
    CONTEXTSDK_SIGNALS("contextsdk_signals"),
    /**
     * The semicolon closes the entry list and is required before the companion object can follow.
     */
    LAST_X_ASSETS_DOWNLOADS_INFO("last_x_assets_downloads_info");

    companion object {
        /**
         * Matching is exact and case-sensitive against key, not against the constant name:
         * fromKey("game_count") returns GAME_COUNT, while fromKey("GAME_COUNT") or any unknown
         * string returns null.
         */
        fun fromKey(key: String): FeatureKey? {
            return entries.firstOrNull { it.key == key }
        }
    }
}
