/*
 * Shows a splash screen while working out whether the user has the pro upgrade, then decides how
 * to reach main. The chain runs checkProThen, then checkAdsRunnable, then for non-pro users a
 * consent request whose completion runs continueRunnable, then scheduleContinue. Non-pro users get
 * an interstitial load: main opens when it loads, or after splashDelayMillis if it fails. Pro
 * users go to main after splashDelayMillis with no consent or ad.
 */
package com.bridemex.drivingtest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.bridemex.motorcycleusafreemium.R;
import app.ads.InterstitialAds;
import app.billing.PurchaseStore;
import app.consent.ConsentManager;
import app.consent.ConsentRequest;
import app.common.services.resources.ResourceHelper;

public class SplashActivity extends BaseActivity {

	/**
	 * Must exist before checkProThen runs, since every delayed opening of main posts through it.
	 */
	Handler handler;
	protected int splashDelayMillis = 2000;
	InterstitialAd interstitialAd;

	private void checkProThen(final Runnable next) {
		PurchaseStore.queryPurchases(new PurchaseStore.PurchaseListener() {

			@Override
			public void onPurchaseResult(PurchaseStore store, int resultCode) {
				// Pro means a purchase with the pro SKU was found; the result code itself is not
				// checked.
				boolean pro = store.findPurchase(getString(R.string.sku_pro_upgrade)) != null;
				AppHelper.setProUpgrade(pro);
				next.run();
			}
		});

	}

	private Runnable checkAdsRunnable = new Runnable() {

		private void continueAfterAd(){
			InterstitialAds.onConsentUpdated();
			continueRunnable.run();
		}

		@Override
		public void run() {

			// A pro state of 1 skips consent and ads entirely.
			if (AppHelper.getProState() != 1) {

				ConsentManager consentManager = ConsentManager.getInstance(SplashActivity.this);
				ConsentRequest consent = AppHelper.createAdConfig(SplashActivity.this);
				// continueAfterAd runs once consent finishes, notifies InterstitialAds, and goes
				// on to scheduleContinue.
				consent.setOnComplete(() -> continueAfterAd());
				consentManager.requestConsent(consent);
			}
			else {
				continueRunnable.run();
			}
		}

	};

	private Runnable openMainRunnable = new Runnable() {

		@Override
		public void run() {
			finish();
			Intent intent = new Intent(getApplicationContext(), main.class);
			startActivity(intent);
		}

	};

	private Runnable continueRunnable = new Runnable() {

		@Override
		public void run() {
			scheduleContinue();
		}

	};

	private void scheduleContinue() {
		if (AppHelper.getProState() != 1)
			loadInterstitialAd();
		else
			// wait some seconds and open the app
			handler.postDelayed(openMainRunnable, splashDelayMillis);
	}

	void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_splash_interstitial_id));
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				// Main is started first and the ad shown over it, then the splash finishes, so
				// closing the ad leaves main on screen.
				Intent intent = new Intent(getApplicationContext(), main.class);
				startActivity(intent);
				interstitialAd.show();
				finish();
			}

			// On failure main still opens, after the same splash delay.
			@Override
			public void onAdFailedToLoad(int errorCode) {
				//couldn't load ad
				handler.postDelayed(openMainRunnable, splashDelayMillis);
			}
		});

		AdRequest.Builder builder = ConsentManager.getInstance(this).createAdRequestBuilder();
		builder.addTestDevice("YOUR_TEST_DEVICE_ID"); //test device

		AdRequest adRequest = builder.build();
		interstitialAd.loadAd(adRequest);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InterstitialAds.init(this, getString(R.string.admob_app_id));

		// Initialize AdMob with the app ID
		MobileAds.initialize(this, getString(R.string.app_admob_id));

		// Indicate the splash layout
		setContentView(R.layout.splashscreen);

		// Create a handler
		handler = new Handler();

		// Indicate session start
		AppHelper.sessionFlag = true;

		ResourceHelper.getInstance(this).setEnabled(true);

		checkProThen(checkAdsRunnable);

	}

}
