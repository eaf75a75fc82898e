/*
 * The main menu activity. onCreate sets preference defaults, loads the saved permission into
 * AppHelper and wires each button to onMainItemClick with a fixed index. That method asks for a
 * question count before a mock test, starts the matching screen for a result, starts the pro
 * purchase, or opens the store page. onResume re-checks purchases to show or hide the full-version
 * button, refreshes notifications and, for users without pro, shows a pending promotion once. At
 * start, a change-state picker appears while no state has been chosen.
 */
package com.bridemex.drivingtest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import extras.startup.launch.LaunchHandler;
import app.billing.PurchaseStore;
import lib.core.promo.PromotionManager;

import com.bridemex.drivingtest.firebase.EventLogger;
import com.bridemex.drivingtest.notifications.Notifications;
import com.bridemex.motorcycleusafreemium.R;

public class main extends BaseActivity  {


	/**
	 * Promotions are prepared on every call but shown only when the flag is set. The flag is
	 * removed before showing, so each setting gives at most one display.
	 */
	private void showPromotionIfNeeded() {
		PromotionManager.getInstance().prepare();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean showDialog = prefs.getBoolean("SHOW_PROMOTION_KEY", false);
		if(!showDialog) return;

		prefs.edit().remove("SHOW_PROMOTION_KEY").apply();
		PromotionManager.getInstance().showPromotion(this);
	}

	private void setupFullVersionButton() {

		final Button fullVersionButton = (Button) findViewById(R.id.Bt_Fullversion);

		// Only the non-pro state queries the store; the pro state just hides the button.
		if (AppHelper.getProState() == 2) {
			PurchaseStore.queryPurchases(new PurchaseStore.PurchaseListener() {
				@Override
				public void onPurchaseResult(PurchaseStore store, int result) {
					// Result 0 counts as a successful query; any other result leaves the stored
					// state unchanged.
					if (result == 0) {
						String sku = getString(R.string.sku_pro_upgrade);
						// Read before setProUpgrade overwrites it, so the congratulation appears
						// only on the change from not pro to pro.
						int prevState = AppHelper.getProState();
						boolean newState = store.hasPurchase(sku);
						// The stored flag follows the store, so a missing purchase writes false.
						AppHelper.setProUpgrade(newState);

						if (newState) fullVersionButton.setVisibility(View.GONE);

						if(newState && prevState != 1) {
							AlertDialog dialog = AppHelper.createDialog(main.this, getString(R.string.congratulation), getString(R.string.message_buy_full), getString(R.string.ok));
							dialog.show();
						}
					}
				}
			});
		} else {
			fullVersionButton.setVisibility(View.GONE);
		}
	}

	/**
	 * which is the chosen row and indexes the same array that built the labels.
	 */
	private void onQuestionCountChosen(int[] counts, DialogInterface dialog, int which) {
		TestSettings.questionCount = counts[which];
		startTest();
	}

	/**
	 * Sets the flag that showPromotionIfNeeded consumes; true makes the next resume without pro
	 * show a promotion.
	 */
	public static void setPromotionShown(Context context,boolean promotionShown) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SHOW_PROMOTION_KEY", promotionShown).apply();
	}

	private void startTest() {
		AppHelper.startTestActivity(this);
	}

	public void onMainItemClick(int item) {
		Intent intent;

		SoundPlayer.playSound(R.raw.click, this);

		// Request code for startActivityForResult; for each activity it equals the item index.
		int requestId = 0;
		// 0: test, 1: practice, 2: search, 3: stats, 4: index, 5: settings, 6:fullversion, 7:other apps
		switch (item) {
			case 0: // Mock

				int proState = AppHelper.getProState();
				final int[] sizes;
				// Each size becomes one row, so picking the second row sets questionCount to 20
				// and starts the test.
				sizes = new int[]{10, 20, 25, 30};

				String[] labels = new String[sizes.length];
				for (int i = 0; i < sizes.length; ++i) labels[i] = getString(R.string.q_N, sizes[i]);

				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.select_number_questions))
						.setItems(labels, (dialog, which) -> onQuestionCountChosen(sizes, dialog, which))
						.show();
				// No activity starts here; the test starts from the dialog choice.
				return;
			case 1: // Practice
				requestId = 1;
				intent = new Intent(this, CategoriesActivity.class);
				break;
			case 2: // Search
				requestId = 2;
				intent = new Intent(this, SearchActivity.class);
				break;
			case 3: // Stats
				requestId = 3;
				intent = new Intent(this, StatsActivity.class);
				break;
			case 4: // Index
				requestId = 4;
				intent = new Intent(this, IndexBookActivity.class);
				break;
			case 5: // Settings
				requestId = 5;
				intent = new Intent(this, SettingsActivity.class);
				break;
			case 6: // Full version
				EventLogger.log("click_remove_ads");
				// The purchase is tagged "main" as its analytics channel.
				AppHelper.buyPro(this, "main");
				return;
			case 7:// Others
				String urlUs = "https://play.google.com/store/apps/dev?id=0000000000000000000";
				// Opened with ACTION_VIEW and not for a result.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlUs));
				startActivity(intent);
				return;

			default:
				return;
		}

		startActivityForResult(intent, requestId);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		AppPreferences.getInstance(this).initDefaults();
		// Applied after initDefaults so the saved or default code and its categories are current
		// each time the menu is created.
		AppHelper.setPermission(AppPreferences.getInstance(this).getSelectPermission());

		findViewById(R.id.Bt_Mock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMainItemClick(0);
			}
		});
		findViewById(R.id.Bt_Practice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMainItemClick(1);
			}
		});
		findViewById(R.id.Bt_Search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMainItemClick(2);
			}
		});
		findViewById(R.id.Bt_Stats).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMainItemClick(3);
			}
		});
		findViewById(R.id.Bt_Book).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMainItemClick(4);
			}
		});
		findViewById(R.id.Bt_Settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMainItemClick(5);
			}
		});
		findViewById(R.id.Bt_Fullversion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMainItemClick(6);
			}
		});

		// This button is wired to item 7, the store page, and onResume labels it more_apps.
		Button bt = (Button) findViewById(R.id.Bt_SelectPermission);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onMainItemClick(7);
			}
		});


		// -1 means no change state has been saved, so the picker, which cannot be cancelled,
		// forces a choice.
		if (AppPreferences.getInstance(this).getChangeState()==-1) {
			AppHelper.showPermissionPicker(null);
		}

		if (isFirstLaunch()) {
			LaunchHandler.onFirstLaunch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		setupFullVersionButton();
		// Set here from the stored state; the purchase callback hides the button once a purchase
		// is confirmed.
		Button uppgradeButton = (Button) findViewById(R.id.Bt_Fullversion);
		int visibilty = AppHelper.getProState() == 1 ? View.GONE : View.VISIBLE;
		uppgradeButton.setVisibility(visibilty);

		Button selectPermissionButton = (Button) findViewById(R.id.Bt_SelectPermission);
		selectPermissionButton.setText(R.string.more_apps);

		Notifications.update(this);
		if (AppHelper.getProState() != 1) {
			showPromotionIfNeeded();
		}
	}


}
