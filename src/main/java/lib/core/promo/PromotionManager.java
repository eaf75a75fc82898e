package lib.core.promo;

import android.app.Activity;

import com.bridemex.drivingtest.AppHelper;
import com.bridemex.motorcycleusafreemium.R;

/**
 * The offer of the full version that main shows after a finished test.
 */
public class PromotionManager {

    private static PromotionManager instance;
    private boolean eligible;

    public static PromotionManager getInstance() {
        if (instance == null) instance = new PromotionManager();
        return instance;
    }

    /**
     * Reads whether the offer may be made: only users without the full version get it.
     */
    public void prepare() {
        eligible = AppHelper.getProState() != 1;
    }

    public void showPromotion(final Activity activity) {
        if (!eligible) return;
        AppHelper.showDialog(activity,
                activity.getString(R.string.promo_title),
                activity.getString(R.string.promo_text),
                activity.getString(R.string.promo_buy),
                activity.getString(R.string.promo_later),
                (dialog, which) -> AppHelper.buyPro(activity, "promotion"),
                null);
    }
}
