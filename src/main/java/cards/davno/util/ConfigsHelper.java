/*
 * Collects the string keys for settings, configuration and consent values, so every caller refers
 * to them with the same spelling; it has no methods or state.
 */
package cards.davno.util;

public class ConfigsHelper {
    /**
     * These are compile-time constants, so Java copies their values into the classes that use
     * them; after changing one, those classes must be recompiled too.
     */
    public static final String PREF_VISUAL_ATTRIBUTES = "visual_attributes";
    public static final String PREF_STICKERS = "stickers";
    public static final String PREF_APPODEAL_ID = "appodeal_id";
    public static final String PREF_GA_ID = "ga_id";
    public static final String PREF_IMAGES_CONFIG = "images_config";
    public static final String PREF_APPS_CONFIG = "apps_config";
    public static final String PREF_MESSAGE_POSTFIX = "message_postfix";
    public static final String PREF_ADMOB_CONFIG = "admob_config";
    public static final String PREF_CELEBRATION_NAME = "celebration_name";
    public static final String PREF_CARD_SENDING_COUNT = "card_sending_count";
    public static final String PREF_APP_ALREADY_RATED = "app_already_rated";
    /**
     * A lookup matches only the string value, not the constant name, so this key keeps its own
     * spelling, and changing it points callers at a different entry.
     */
    public static final String PREF_CONFIGS_DOWNLOADED = "configsDownloaded";
    public static final String PREF_CONFIG_UPDATED = "config_updated";
    public static final String PREF_LAST_VER = "last_ver";

    public static final String PREF_REMINDER_CONFIG = "reminder_config";

    //GDPR
    public static final String PREF_GDPR_CONSENT_HAS_RESULT = "gdpr_consent_has_result";
    public static final String PREF_GDPR_CONSENT = "gdpr_consent";
    public static final String PREF_IS_COVERED_GDPR = "is_\u0441overed_gdpr";

    //если стоит true, то конфигурационные файлы уже скачаны и их данные добавлены
    //в SharedPref
    public static final String PREF_GDPR_CONFIGS_READY = "gdpr_configs_ready";
}
