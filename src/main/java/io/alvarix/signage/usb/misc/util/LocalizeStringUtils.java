/*
 * Loads string resources in a chosen language and country, replaces named tokens in them, and
 * optionally upper- or lower-cases the result. The locale codes are static and shared; while the
 * language is empty, they are filled from the app's default_language_code and default_country_code
 * resources on first use. Every getString overload ends in the four-argument form, which resolves
 * the text through getStringText and then applies the case. Tokens and their values travel in a
 * StringParamData.
 */
package io.alvarix.signage.usb.misc.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import io.alvarix.signage.usb.R;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Set;

public class LocalizeStringUtils {

    private static String languageCode = "";
    private static String countryCode = "";

    /**
     * Sets the locale used by later lookups; an empty language code makes the next lookup reload
     * the defaults from resources.
     */
    public static void setCode(String languageCode, String countryCode) {
        LocalizeStringUtils.languageCode = languageCode;
        LocalizeStringUtils.countryCode = countryCode;
    }

    public enum TextType {
        ALL_CAPS(1), ALL_SMALL(1), DEFAULT(1);
        private int type;

        TextType(int type) {
            this.type = type;
        }
    }

    public static String getString(Context context, int key) {
        return getString(context, key, TextType.DEFAULT);
    }

    public static String getString(Context context, int key, StringParamData map) {
        return getString(context, key, TextType.DEFAULT, map);
    }

    public static String getString(Context context, int key, TextType type) {
        return getString(context, key, type, null);
    }

    public static String getString(Context context, int key, TextType type, StringParamData paramData) {
        String text = getStringText(context, key, paramData);
        if (!TextUtils.isEmpty(text)) {
            // DEFAULT has no case, so the text is returned as the resources and tokens left it.
            switch (type) {
                case ALL_CAPS: {
                    text = text.toUpperCase();
                    break;
                }
                case ALL_SMALL: {
                    text = text.toLowerCase();
                    break;
                }
            }
        }
        return text;
    }

    private static String getStringText(Context context, int key, StringParamData map) {
        Resources resources = context.getResources();

        if (TextUtils.isEmpty(languageCode)) {
            String languageCode = resources.getString(R.string.default_language_code);
            String countryCode = resources.getString(R.string.default_country_code);
            setCode(languageCode, countryCode);
        }

        // Still empty after loading the defaults means there is no override, so the device's own
        // locale is used.
        if (TextUtils.isEmpty(languageCode)) {
            return getStringFromRes(resources, key, map);
        }
        // Switches the shared Resources configuration to the chosen locale for this one lookup,
        // then restores the previous locale, so other lookups on the same Resources see the device
        // locale again.
        Configuration configuration = resources.getConfiguration();
        Locale defaultLocale = configuration.locale;
        configuration.locale = new Locale(languageCode, countryCode);
        resources.updateConfiguration(configuration, null);

        String text = getStringFromRes(resources, key, map);

        configuration.locale = defaultLocale;
        resources.updateConfiguration(configuration, null);

        return text;
    }

    public enum StringParam {
        OBJECT_TITLE(":object.title"),
        URL(":url"),
        SEARCH_QUERY(":search.query"),

        ORDER_ID(":order.id"),

        PACKAGE_PRICE_CART(":package.price.cart"),

        PACKAGE_PRICE(":package.price"),
        PACKAGE_QUANTITY_MAX(":package.quantity.max"),
        PACKAGE_QUANTITY_MIN(":package.quantity.min");
        private String key;

        StringParam(String key) {
            this.key = key;
        }
    }

    /**
     * Holds token values for one lookup; a null key or value is ignored, and a repeated key
     * replaces the earlier value.
     */
    public static class StringParamData {
        // Kept in declaration order, so a longer token such as PACKAGE_PRICE_CART is replaced
        // before PACKAGE_PRICE, which is its prefix.
        private EnumMap<StringParam, String> map = new EnumMap<>(StringParam.class);

        private static boolean isEmpty(StringParamData paramData) {
            if (paramData == null || paramData.map == null || paramData.map.isEmpty()) {
                return true;
            }
            return false;
        }

        public void add(StringParam key, String value) {
            add(key, value, TextType.DEFAULT);
        }

        /**
         * The case is applied to the value when it is stored, separately from any case later
         * applied to the whole string.
         */
        public void add(StringParam key, String value, TextType type) {
            if (key == null || value == null) {
                return;
            }
            switch (type) {
                case ALL_CAPS: {
                    map.put(key, value.toUpperCase());
                    break;
                }
                case ALL_SMALL: {
                    map.put(key, value.toLowerCase());
                    break;
                }
                case DEFAULT: {
                    map.put(key, value);
                    break;
                }
            }
        }
    }

    private static String getStringFromRes(Resources resources, int key, StringParamData paramData) {
        String text = resources.getString(key);
        // Without tokens, the raw resource text is returned unchanged.
        if (StringParamData.isEmpty(paramData)) {
            return text;
        }
        Set<StringParam> set = paramData.map.keySet();
        for (StringParam paramKey : set) {
            String replace = paramData.map.get(paramKey);
            // Replaces every occurrence of the token; for example, the value 42 for ORDER_ID turns
            // "Order :order.id" into "Order 42". A token absent from the text leaves the text as
            // is.
            text = text.replace(paramKey.key, replace);
        }
        return text;
    }
}
