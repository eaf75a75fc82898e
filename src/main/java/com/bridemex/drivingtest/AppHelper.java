/*
 * Static helpers hold the selected permission code, its categories and the pro-upgrade state, and
 * offer tools for dialogs, bitmaps, assets and purchases. The class's static initializer loads the
 * saved permission through getContext(), which returns BaseActivity's current activity, so a
 * usable context must exist when the class is first used. The pro flag lives in default shared
 * preferences; setProUpgrade writes it and re-runs setPermission so the categories list is
 * rebuilt. buyPro logs a purchase event on result 0 and passes every result to an optional caller
 * listener, and the consent form can lead into buyPro. startTestActivity loads questions through
 * ContentRepository before opening TestActivity.
 */
package com.bridemex.drivingtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.bridemex.drivingtest.v.ChangeState;
import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.drivingtest.v.Permission;
import com.bridemex.drivingtest.v.Question;
import com.bridemex.motorcycleusafreemium.R;

import app.ads.InterstitialAds;
import app.billing.PurchaseStore;
import app.consent.ConsentCallback;
import app.consent.ConsentDialog;
import app.consent.ConsentRequest;
import com.google.ads.consent.ConsentStatus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppHelper {

	//---------------- Vars --------------------------------------------------
	public static ArrayList<Question> tests = new ArrayList<Question>();

	/**
	 * Categories for currentPermission; each setPermission call replaces the whole list rather
	 * than changing it in place.
	 */
	public static ArrayList<Permission> permissions = new ArrayList<Permission>();
	/**
	 * "M" matches the default AppPreferences returns when no permission is stored.
	 */
	public static String currentPermission = "M";

	public static boolean generateFakeStats;

	public static boolean sessionFlag;

	//---------------- Static init --------------------------------------------
	static {
		// Runs once when the class loads and overrides the field default, so currentPermission and
		// permissions match the saved preference before any caller reads them.
		setPermission(AppPreferences.getInstance(getContext()).getSelectPermission());
	}


	/**
	 * Calls setPermission with the unchanged code so the categories list is rebuilt after the pro
	 * flag changes.
	 */
	public static void setProUpgrade(boolean upgraded) {
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(KEY_PRO_UPGRADE_PREF, upgraded).apply();
		setPermission(currentPermission);
	}

	/**
	 * Returns the decode subsample factor from the bounds in options, where 1 means full size. It
	 * divides only when the image is larger than the requested box, using height when width is the
	 * longer side and width otherwise, rounded to nearest. Example: 4000x3000 with a request of
	 * 800x600 gives 3000/600 = 5; 1000x1500 with 800x600 gives 1000/800 = 1.25, which rounds to 1.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Sets the publisher id, the privacy page address read from remote config, and mode 2;
	 * createConsentForm replaces the mode afterwards.
	 */
	public static ConsentRequest createAdConfig(Context context) {
		ConsentRequest consentRequest = new ConsentRequest(context);
		consentRequest.setPublisherId("pub-0000000000000000");
		consentRequest.setPrivacyUrl(RemoteConfig.getPrivacyUrl());
		consentRequest.setMode(2);
        return consentRequest;
	}

	/**
	 * Reads, increments and writes a running test total; a missing key counts as 0, so the first
	 * call stores 1. apply() updates the in-memory value at once and writes to disk later, so
	 * back-to-back calls on one thread still count each test.
	 */
	public static void incrementTestCount() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
		int count = prefs.getInt("TEST_COUNT_VAR", 0);
		count++;
		prefs.edit().putInt("TEST_COUNT_VAR", count).apply();
		Log.d("Global", "countTest: " + count);
	}

	//---------------- Methods ------------------------------------------------
	public static AlertDialog createDialog(Context context, String title, String message, String okLabel) {
		return createDialog(context, title, message, okLabel, null, null, null);
	}

	public static AlertDialog createDialog(Context context, String title, String message, String okLabel, DialogInterface.OnClickListener listener) {
		return createDialog(context, title, message, okLabel, null, listener, null);
	}

	/**
	 * Builds the dialog but does not show it. A null label leaves that button out; a null listener
	 * still gives a button that only closes the dialog, because AlertDialog buttons dismiss it
	 * after their handler runs.
	 */
	public static AlertDialog createDialog(Context context, String title, String message, String okLabel, String cancelLabel, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder.create();
		dialog.setTitle(title);
		dialog.setMessage(message);
		if (okLabel != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, okLabel, listener);
		if (cancelLabel != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel,listener2);
		return dialog;
	}

	/**
	 * Decodes in two passes: bounds only, then subsampled pixels. The stream is opened twice
	 * because the first decode consumes it. Returns null when either open fails.
	 */
	public static Bitmap loadScaledBitmap(String url, int w, int h) {
		InputStream in = ContentRepository.openImage(url);
		if (in == null) return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		try {
			in.close();
		} catch (IOException e) {
		}

		// The bounds pass filled outWidth and outHeight; the factor computed from them applies to
		// the second decode.
		options.inSampleSize = calculateSampleSize(options, w, h);
		in = ContentRepository.openImage(url);
		if (in == null) return null;
		// Left true, decodeStream would again read bounds only and return no bitmap.
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
		try {
			in.close();
		} catch (IOException e) {
		}
		return bmp;
	}

    /**
     * One key shared by setProUpgrade and getProState.
     */
    public static final String KEY_PRO_UPGRADE_PREF = "PRO_UPGRADE_PREF_KEY";

	/**
	 * Maps the stored flag to 1 for pro and 2 otherwise, which includes the case where nothing is
	 * stored yet; callers compare against these two codes.
	 */
	public static int getProState() {
		boolean isPro = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(KEY_PRO_UPGRADE_PREF, false);
		return isPro ? 1 : 2;
	}

	/**
	 * Decodes the whole asset at full size; an IOException gives null instead of being thrown.
	 */
	public static Bitmap loadAssetBitmap(String path) {
		Bitmap bmp = null;
		try {
			InputStream stream = getContext().getAssets().open(path);
			bmp = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
		}
		return bmp;
	}

	/**
	 * The caller owns the returned stream and must close it; null means the asset could not be
	 * opened.
	 */
	public static InputStream openAsset(String path) {
		InputStream stream = null;
		try {
			stream = getContext().getAssets().open(path);
		} catch (IOException e) {
		}
		return stream;
	}

	/**
	 * Every helper here that needs a context goes through this, so they all depend on BaseActivity
	 * having a current activity.
	 */
	public static Context getContext() {
		return BaseActivity.getCurrent();
	}

	/**
	 * Fills about_title_fmt with the app name and a fixed version string.
	 */
	public static String getAboutTitle() {
		String version = "2.2";
		Context context = getContext();
		return context.getString(R.string.about_title_fmt, context.getString(R.string.app_name), version);
	}

	/**
	 * Without a caller listener, only the analytics event runs when the purchase completes.
	 */
	public static void buyPro(final Activity activity, final String promo) {
		buyPro(activity, promo, null);
	}

	/**
	 * Starts the purchase flow for the pro SKU. The wrapping listener treats result 0 as success
	 * and logs an AppsFlyer af_purchase event with promo as its channel and a fixed revenue and
	 * currency. It then forwards every result, successful or not, to externListener when one is
	 * given.
	 */
	public static void buyPro(final Activity activity, final String promo, final PurchaseStore.PurchaseListener externListener) {

		final PurchaseStore.PurchaseListener internListener = (purchase, result) -> {
			if (result == 0) {
				Map<String, Object> eventValues = new HashMap<>();
				eventValues.put("af_channel", promo);
				eventValues.put("af_content_type", "premium");
				eventValues.put("af_content_id", "pro_version");
				eventValues.put("af_revenue", 2.26);
				eventValues.put("af_currency", "EUR");
				AppsFlyerLib.getInstance().logEvent(DrivingApp.getAppContext(), "af_purchase", eventValues);
			}
			if (externListener != null) externListener.onPurchaseResult(purchase, result);
		};
		PurchaseStore.launchPurchaseFlowWithListener(activity, activity.getString(R.string.sku_pro_upgrade), internListener);
	}

	/**
	 * Gives the localized permission word, a space and the code, for example the word followed by
	 * " M".
	 */
	public static String getPermissionLabel() {
		return String.format("%s %s", getContext().getString(R.string.permission), currentPermission);
	}

	/**
	 * context must be an Activity, because the pro choice casts it to start buyPro.
	 */
	public static ConsentDialog.Builder createConsentForm(Context context) {
		ConsentRequest request = createAdConfig(context);
		// Mode bit 0x10 offers the pro choice, left out when the stored pro state is 1.
		request.setMode(getProState() == 1 ? 2 : 2 | 0x10);
		ConsentDialog.Builder consentForm = new ConsentDialog.Builder(request);
		consentForm.setCallback(new ConsentCallback() {
			@Override
			public void onConsentResult(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
				// The interstitial ads get the consent outcome first, whatever choice was made.
				InterstitialAds.onConsentResult(consentStatus, userPrefersAdFree);
				// The pro choice goes on to the purchase, as main's Full version button does.
				if (Boolean.TRUE.equals(userPrefersAdFree)) buyPro((Activity) context, "consent");
			}
		});
		return consentForm;
	}

	/**
	 * Changes only the in-memory state and reloads the categories; nothing is written to
	 * preferences here.
	 */
	public static void setPermission(String code) {
		Log.d("Global","setPermission: "  + code);
		currentPermission = code;
		permissions = ContentRepository.getCategories(currentPermission);
	}

	public static void showDialog(Context context, String title, String message, String okLabel) {
		showDialog(context, title, message, okLabel, null, null, null);
	}

	/**
	 * Shows the dialog at once and returns no handle; use createDialog to keep one.
	 */
	public static void showDialog(Context context, String title, String message, String okLabel, String cancelLabel, DialogInterface.OnClickListener linstener, DialogInterface.OnClickListener listener2) {
		createDialog(context, title, message, okLabel, cancelLabel, linstener, listener2).show();
	}

	/**
	 * Lists the change-state texts with nothing preselected and no buttons. Because the dialog
	 * cannot be cancelled, it closes only when an item is picked. The picked index is saved as the
	 * change state, then listener runs on dismiss; listener may be null.
	 */
	public static void showPermissionPicker(final DialogInterface.OnDismissListener listener) {
		ArrayList<ChangeState> changeStates = ContentRepository.getChangeStates();
		String[] stateLabels = new String[changeStates.size()];
		for (int i = 0; i < changeStates.size(); ++i) {
			stateLabels[i] = changeStates.get(i).text;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getContext().getString(R.string.opc_change_state));
		builder.setPositiveButton(null, null);
		builder.setCancelable(false);
		builder.setSingleChoiceItems(stateLabels, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				AppPreferences.getInstance(getContext()).setChangeState(item);
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(listener);
		dialog.show();
	}

	/**
	 * Readies the mock test's rules for the questions already in tests, without reloading them:
	 * its size, so the result shows a verdict, and a pass mark that allows at most 5 wrong.
	 */
	public static void prepareMockTest() {
		TestSettings.selectedCount = tests.size();
		// With 30 questions the pass mark is 25; with 10 it is 5.
		TestSettings.passMark = tests.size() - 5;
	}

	/**
	 * Loads questions through ContentRepository before starting TestActivity with mode 1 at
	 * question index 0.
	 */
	public static void startTestActivity(Activity activity) {
		ContentRepository.loadTestQuestions();
		Intent intent = new Intent(activity, TestActivity.class);
		intent.putExtra("Mode", 1);
		intent.putExtra("Question", 0);
		activity.startActivity(intent);
	}

}
