// Stand-in for the consent library's LayoutDecorator. There is no styling to add here: decorate
// leaves the view as it is.
package com.iteration.legal.util;

import android.content.Context;
import android.view.View;

public class LayoutDecorator {
    private LayoutDecorator() {
    }

    public static LayoutDecorator from(Context context) {
        return new LayoutDecorator();
    }

    public void decorate(View view) {
    }
}
