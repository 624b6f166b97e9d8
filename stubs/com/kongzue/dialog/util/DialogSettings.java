// Small working replacement for kongzue DialogV3's DialogSettings (not served here): the look
// and colour theme a dialog asks for; only the Material look exists here.
package com.kongzue.dialog.util;

public class DialogSettings {
    public enum STYLE {
        STYLE_MATERIAL
    }

    /**
     * Only LIGHT here; the library also offers a DARK theme.
     */
    public enum THEME {
        LIGHT(android.R.style.Theme_Material_Light_Dialog_Alert);

        public final int alertTheme;

        THEME(int alertTheme) {
            this.alertTheme = alertTheme;
        }
    }
}
