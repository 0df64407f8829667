/*
 * Stores one boolean, whether the user agreed, under key lemonUserAgree in a private preferences
 * file, reusing one cached SharedPreferences object.
 */
package com.quavoto.useragree;

import android.content.Context;
import android.content.SharedPreferences;

public class TalsaRenUserAgreeSharedPreferences {
    private static final String USERAGREE_PREFERENCE = "TalsaRenUserAgreeSharedPreferences";

    /**
     * Filled by the first getInstance call and reused afterwards, whatever context later calls
     * pass.
     */
    private static SharedPreferences preferences = null;

    private static boolean flag = false;

    /**
     * user agree get
     */
    public static boolean TalsaRenUserAgreeGetBool(Context context) {
        // Returns false until TalsaRenUserAgreeSetBool has saved a value.
        return getInstance(context).getBoolean("lemonUserAgree", false);
    }

    /**
     * user agree set
     */
    public static void TalsaRenUserAgreeSetBool(Context context, boolean flag) {
        SharedPreferences pre = getInstance(context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean("lemonUserAgree", flag);

        // commit writes synchronously before returning.
        editor.commit();
    }

    public static SharedPreferences getInstance(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(USERAGREE_PREFERENCE, 0);
        }
        return preferences;
    }

}
