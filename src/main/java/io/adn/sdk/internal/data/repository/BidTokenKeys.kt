/*
 * Declares the string keys for bid token signals, grouped by kind. Code that builds or reads the
 * data refers to these constants, so the string values, not the Kotlin names, are what appear in
 * it.
 */
package io.adn.sdk.internal.data.repository

/**
 * Private, so it is visible only within this file.
 */
private const val CLASS_NAME = "BidTokenRepository"

// generic
const val TOKEN_INDEX = "token_index"
/**
 * Top-level const vals with no modifier are public and inlined at compile time, so a changed value
 * reaches callers only when they are recompiled.
 */
const val SDK_VERSION = "sdk_version"
const val APP_VERSION = "app_version"
const val APPSET_ID = "appset_id"
const val APPSET_ID_SCOPE = "appset_id_scope"
const val TEST_MODE = "test_mode"

// privacy
const val DO_NOT_SELL = "do_not_sell"
const val DO_NOT_DIST = "do_not_dist"
/**
 * The value is just "date", shorter than the constant name, so searching the data for it needs
 * that exact string.
 */
const val DOWNLOAD_DATE = "date"
const val UTC_DATE = "utc_date"
const val LOCAL_DATE = "local_date"

// app usage
const val APP_OPEN_COUNT_SINCE_INSTALL = "native_app_open_count_since_install_v2"
/**
 * These app usage values all carry the native_ prefix and _v2 suffix, so a renamed value produces
 * a different key.
 */
const val SESSION_COUNT_SINCE_INSTALL = "native_session_count_since_install_v2"
const val TOTAL_TIME = "native_total_time_v2"
const val APP_INSTALL_DATE = "native_app_install_date_v2"
const val APP_OPEN_DATE = "native_app_open_date_v2"
const val PREVIOUS_APP_OPEN_DATE = "native_previous_app_open_date_v2"


// ad data signals
const val LIMIT_AD_TRACKING = "limit_ad_tracking"
const val IDFA_AUTHORIZATION_STATUS = "idfa_authorization_status"
const val DEVICE_MANUFACTURER = "device_manufacturer"
const val DEVICE_MODEL = "device_model"
const val AVAILABLE_DISK_SPACE = "available_disk_space"
const val TOTAL_DISK_SPACE = "total_disk_space"
const val GAID = "gaid"
/**
 * Distinct from TOKEN_INDEX: the two are separate keys.
 */
const val GLOBAL_TOKEN_INDEX = "global_token_index"

// app vitals
const val PPI = "ppi"
const val DARK_MODE_ENABLE = "dark_mode_enable"
const val KEYBOARD_LANG = "keyboard_lang"
const val SOUND_ENABLE = "sound_enable"
const val BATT_CHARGE = "batt_charge"
const val BATTERY_SAVER_ENABLE = "battery_saver_enable"
const val AIRPLANE_MODE_ENABLE = "airplane_mode_enable"
const val BLUETOOTH = "bluetooth"
const val CONNECTIVITY = "connectivity"
const val ORIENTATION = "orientation"
const val BATTERY = "battery"
const val IS_WALKING = "is_walking"
const val HEADSET = "headset"

// assets download info
const val DOWNLOAD_SUCCESS = "download_success"
const val DOWNLOAD_DURATION = "download_duration"
const val DOWNLOADED_SIZE = "downloaded_size"

// last downloads info
const val LAST_X_ASSETS_DOWNLOADS_INFO = "last_x_assets_downloads_info"

// consent
const val ADS_CONSENT_GIVEN = "ads_consent_given"
