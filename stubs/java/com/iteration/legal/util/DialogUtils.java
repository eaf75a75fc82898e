// Stand-in for the consent library's DialogUtils: shows a dialog.
package com.iteration.legal.util;

import android.app.Dialog;

public class DialogUtils {
    public static void show(Dialog dialog) {
        dialog.show();
    }
}
