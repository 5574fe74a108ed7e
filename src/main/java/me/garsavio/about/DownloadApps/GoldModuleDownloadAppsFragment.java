/*
 * Shows the apps a user can download for gold and moves each one through download, install, open
 * and claim, with claimed ones shown in a second list. fetchData loads the list from the server,
 * mergeData gives every item a status from PackageInstallHistoryManager and AppDownloadService,
 * and updateViews rebuilds both layouts. Row clicks, download-service broadcasts and the
 * package-added receiver then change one item's status and redraw only its row, found through
 * findViewByPackageName. A successful takeGold moves the item from mApps to mInstalledApps.
 * mViewHolder and mAppManager are created in initView, and every later path depends on them.
 */
package me.garsavio.about.DownloadApps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.OS.SafeHandler;
import me.garsavio.G7Annotation.Service.SV;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.about.DownloadApps.AppList.AppItem;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.cyutil.digest.Rsa;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.tools.ConfigUtils;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.coins.CoinMission;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.URL;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.service.AppDownloadService;

@ContentView(idStr = "fragment_gold_download_app")
public class GoldModuleDownloadAppsFragment extends CYDoctorNetworkFragment implements GarsavioLoadingFragment.GarsavioLoadingViewCallback {
	/**
	 * Response of the gold claim request, read from the JSON keys success and message; takeGold
	 * uses mSucc to decide whether to move the item and mMsg as the failure toast text.
	 */
	public static class TakeGoldResult extends JSONableObject {
		@JSONDict(key = "success")
		public boolean mSucc;

		@JSONDict(key = "message")
		public String mMsg;
	}

	@ViewBinding(idStr = "download_app_linearlayout_apps")
	protected LinearLayout mAppsLayout;

	@ViewBinding(idStr = "download_app_linearlayout_history_apps")
	protected LinearLayout mInstalledAppsLayout;

	/**
	 * Holds server items flagged isGoldToken plus items claimed through takeGold; rendered into
	 * mInstalledAppsLayout.
	 */
	protected List<AppItem> mInstalledApps = new ArrayList<AppItem>();

	/**
	 * Unclaimed items; the receivers, click handlers and getExpendItem search only this list, so
	 * claimed items no longer react to download events.
	 */
	protected List<AppItem> mApps = new ArrayList<AppItem>();

	protected DownloadAppViewHolder mViewHolder = null;
	protected List<String> mInstalledNotGolded = new ArrayList<String>();
	protected List<String> mInstalledNotOpened = new ArrayList<String>();
	
	/**
	 * Keeps the installed, installed-not-opened and installed-not-golded package records that
	 * mergeData reads back on each fetch.
	 */
	PackageInstallHistoryManager mAppManager = null;

	private static final String PREF_NAME = "GoldModuleDownloadAppsFragment";
	/**
	 * Set once so the hint dialog in onResume appears only on the first visit.
	 */
	private static final String KEY_MODULE_OPENED = "me.garsavio.Common.Modules.CoinModule.DownloadApps.GoldModuleDownloadAppsFragment.MODULE_OPENED";
	/**
	 * Written by openPackage, then read and cleared in onResume; also cleared in onDestroy so a
	 * later visit cannot credit an old open.
	 */
	private static final String KEY_LAST_OPEN_PACKAGE = "me.garsavio.Common.Modules.CoinModule.DownloadApps.GoldModuleDownloadAppsFragment.PACKAGE";
	private static final String KEY_LAST_OPEN_TIME = "me.garsavio.Common.Modules.CoinModule.DownloadApps.GoldModuleDownloadAppsFragment.LASTTIME";

	public interface OnClickDownloadAppListener {
		public void onClickApp(AppItem item);
	}

	@Override
	protected void initView(View contentView) {
		super.initView(contentView);
		
		mAppManager = new PackageInstallHistoryManager(getAppContext());
		
		// One holder serves every row, so each redraw must call aquireView with the row first so
		// that updateViews writes into that row.
		mViewHolder = new DownloadAppViewHolder(getAppContext(), new OnClickDownloadAppListener() {

			@Override
			public void onClickApp(AppItem item) {
				// Status values match those set in mergeData and onDownloadAppEvent: 2 (installed,
				// not opened) opens the app, 10 (opened, not claimed) claims gold, 3 (download
				// finished) installs the file, 4 and 5 (set on START and WAIT events) cancel the
				// download, and any other status expands the row and starts a download.
				if (item.isGoldToken()) {
					
				} else if (item.getAppStatus() == 2) {
					openPackage(item);
				} else if (item.getAppStatus() == 10) {
					takeGold(item);
				} else if (item.getAppStatus() == 3) {
					installApp(item);
				} else if (item.getAppStatus() == 4
						|| item.getAppStatus() == 5) {
					item.setExpanded(false);
					View view = findViewByPackageName(item.getAppPackageName());
					mViewHolder.aquireView(view);
					mViewHolder.updateViews(item);
					pauseDownload(item);
				} else {
					// Keeps at most one row expanded: the previously expanded item is collapsed
					// and redrawn before this one opens.
					AppItem expandedItem = getExpendItem();
					if (expandedItem != null) {
						expandedItem.setExpanded(false);
						View view = findViewByPackageName(expandedItem.getAppPackageName());
						mViewHolder.aquireView(view);
						mViewHolder.updateViews(expandedItem);
					}
					item.setExpanded(true);
					View view = findViewByPackageName(item.getAppPackageName());
					mViewHolder.aquireView(view);
					mViewHolder.updateViews(item);
					startDownload(item);
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getGarsavioActionBar().showNaviBtn(true);
		getGarsavioActionBar().setNaviBtn(getString(R.string.download_app_introduction), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoIntroduction();
					}
				});

		getGarsavioActionBar().setTitle(R.string.download_apps_4_gold_title);

		getLoadingFragment().setCallback(this);

		fetchData();
		
		// Registered on the application context with the package scheme so ACTION_PACKAGE_ADDED
		// carries the package name; onDestroy must unregister it.
		final IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		pkgFilter.addDataScheme("package");
		getAppContext().registerReceiver(mInstappAppReceiver, pkgFilter);
	}
	
	
	private BroadcastReceiver mInstappAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Uri data = intent.getData();
			if (data != null) {

				// For a package: URI the scheme-specific part is the package name.
				final String pkg = data.getSchemeSpecificPart();
				Log.e("URL", "receive " + pkg);
				// The matching item becomes status 2 and is recorded as installed and not opened,
				// so mergeData restores that status after the next fetch.
				for (final AppItem item : mApps) {
					if (item.getAppPackageName().equals(pkg)) {
						item.setAppStatus(2);
						mAppManager.addInstalledPackage(pkg);
						mAppManager.addInstalledNotOpenedApps(getAppContext(), pkg);
						View view = findViewByPackageName(item.getAppPackageName());
						mViewHolder.aquireView(view);
						mViewHolder.updateViews(item);
						// Wait 60 seconds, or 10 seconds in test builds, before checking whether
						// the app is still in the foreground.
						int delay = 60 * 1000;
						if (ConfigUtils.isOnTest()) {
							delay = 10 * 1000;
						}

						// after the delay, the app still in front counts as opened
						new SafeHandler(getActivity()).postDelayed(new Runnable() {

							@Override
							public void run() {
								if (MashupAppUtils.isApplicationForeground(getAppContext(), item.getAppPackageName())) {
									setAppAsOpened(item);
								}
							}
						}, delay);
					}
				}
			}
		}
	};
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		getAppContext().unregisterReceiver(mInstappAppReceiver);

		PreferenceUtils.removeFrom(getAppContext(), PREF_NAME, KEY_LAST_OPEN_PACKAGE);
		PreferenceUtils.removeFrom(getAppContext(), PREF_NAME, KEY_LAST_OPEN_TIME);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// First visit only: the flag is stored before the dialog is shown, so it never appears
		// again.
		if (!PreferenceUtils.getFrom(getActivity(), PREF_NAME, KEY_MODULE_OPENED, false)) {
			PreferenceUtils.setTo(getActivity(), PREF_NAME, KEY_MODULE_OPENED, true);
			DownloadAppHintDialogFragment dlgFrag = new DownloadAppHintDialogFragment();
			showDialog(dlgFrag, "");
		}

		
		// Rows are rebuilt on every resume from the current item statuses.
		updateViews();
		String lastOpenedPackage = PreferenceUtils.getFrom(getAppContext(), PREF_NAME, KEY_LAST_OPEN_PACKAGE, "");
		long lastOpenedTime = PreferenceUtils.getFrom(getAppContext(), PREF_NAME, KEY_LAST_OPEN_TIME, 0l);
		int delay = 60 * 1000;
		if (ConfigUtils.isOnTest()) {
			delay = 10 * 1000;
		}
		// Credits an app launched by openPackage once the user has been away long enough. Example:
		// opened at t=0 and resumed at 75 s gives 75000 > 60000, so a status-2 item with that
		// package is credited. A return at 30 s credits nothing.
		if (!TextUtils.isEmpty(lastOpenedPackage) && System.currentTimeMillis() - lastOpenedTime > delay) {
			for (AppItem item : mApps) {
				if (lastOpenedPackage.equals(item.getAppPackageName()) && item.getAppStatus() == 2) {
					setAppAsOpened(item);
					break;
				}
			}
		}
		// The open record is removed whatever the outcome, so a short visit is never credited
		// later.
		PreferenceUtils.removeFrom(getAppContext(), PREF_NAME, KEY_LAST_OPEN_PACKAGE);
		PreferenceUtils.removeFrom(getAppContext(), PREF_NAME, KEY_LAST_OPEN_TIME);
		showGoldTakneToast();
	}

	@Override
	public void onRetryClicked() {
		fetchData();
	}

	protected GarsavioLoadingFragment getLoadingFragment() {
		return (GarsavioLoadingFragment) getFragmentManager().findFragmentById(R.id.fragment_loading);
	}

	/**
	 * Shows the loading overlay. A result with data hides it and merges into the existing lists. A
	 * null result or null data goes to the failure path, whose error view lets onRetryClicked call
	 * fetchData again.
	 */
	protected void fetchData() {
		getLoadingFragment().showLoading();
		SimpleOperation op = new SimpleOperation("/api/gold/apps/", AppList.class,
				new EmptyWebOperationCallback(getActivity()) {
					@Override
					public void operationExecutedSuccess(WebOperation operation,
							WebOperation.WebOperationRequestResult result) {
						if (result != null && result.getData() != null) {
							getLoadingFragment().hide();
							final AppList appList = (AppList) result.getData();
							mergeData(appList);
							updateViews();
						} else {
							operationExecutedFailed(operation, null);
						}
					}

					@Override
					public void operationExecutedFailed(WebOperation operation, Exception e) {
						super.operationExecutedFailed(operation, e);
						getLoadingFragment().showError(getString(R.string.searchresult_fail_content),
								R.drawable.icon_failure);
					}
				});
		op.sendOperation(getScheduler());
	}

	/**
	 * Clears the layout, then inflates one row per item and tags it with the package name;
	 * findViewByPackageName relies on that tag, but it only searches mAppsLayout.
	 */
	protected void loadData2View(List<AppItem> appItems, LinearLayout appsLayout) {

		appsLayout.removeAllViews();

		for (final AppItem item : appItems) {
			// init view
			View view = mViewHolder.inflateView(getActivity(), item, appsLayout);
			view.setTag(item.getAppPackageName());
			appsLayout.addView(view);
			
			mViewHolder.setData(getActivity(), item);

			// add listener
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rows with status 1, set after a successful claim, ignore clicks; other rows
					// toggle expansion, with only one row expanded at a time.
					if (item.getAppStatus() != 1) {
						if (item.isExpanded()) {
							item.setExpanded(false);
						} else {
							AppItem expandedItem = getExpendItem();
							if (expandedItem != null) {
								expandedItem.setExpanded(false);
								View view = findViewByPackageName(expandedItem.getAppPackageName());
								if (view != null) {
									mViewHolder.aquireView(view);
									mViewHolder.updateViews(expandedItem);
								}
							}
							item.setExpanded(true);
						}
						View view = findViewByPackageName(item.getAppPackageName());
						if (view != null) {
							mViewHolder.aquireView(view);
							mViewHolder.updateViews(item);
						}
					}
				}
			});
		}

		// Applied only when the list has at least one item.
		if (mViewHolder != null && appItems.size() > 0) {
			mViewHolder.showDivider(false);
		}
	}

	/**
	 * Returns the first expanded item in mApps, or null if none is expanded.
	 */
	protected AppItem getExpendItem() {
		AppItem expandedItem = null;
		for (AppItem item : mApps) {
			if (item.isExpanded()) {
				expandedItem = item;
				break;
			}
		}
		return expandedItem;
	}

	/**
	 * Matches rows by their package-name tag and returns null when no row in mAppsLayout carries
	 * it.
	 */
	private View findViewByPackageName(String packageName) {
		for (int i = 0; i < mAppsLayout.getChildCount(); ++i) {
			View view = mAppsLayout.getChildAt(i);
			if (packageName.equals(view.getTag())) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Assigns statuses. An installed package gets 2 if not opened, 10 if opened but not claimed,
	 * otherwise 8. A package that is not installed has its stale records removed and takes its
	 * status from the download service: 5→3 with the file path, 1→4, 2→5, anything else 7.
	 * Example: an uninstalled package the service reports as 5 becomes 3, so a click installs the
	 * file at getFilePath.
	 */
	protected void mergeData(AppList appList) {
		for (AppItem item : appList.getAppsList()) {
			if (item.isGoldToken()) {
				mInstalledApps.add(item);
			} else {
				if (mAppManager.isPackageInstalled(item.getAppPackageName())) {
					if (mAppManager.ifIntalledNotOpened(item.getAppPackageName())) {
						item.setAppStatus(2);
					} else if (mAppManager.ifIntalledNotGolded(item.getAppPackageName())) {
						item.setAppStatus(10);
					} else {
						item.setAppStatus(8);
					}
				} else {
					mAppManager.removeInstalledNotOpenedApps(getActivity(), item.getAppPackageName());
					mAppManager.removeInstalledNotGoldedApps(getActivity(), item.getAppPackageName());
					
					int appStatus = AppDownloadService.getStatus(item.getAppPackageName());
					if (appStatus == 5) {
						item.setAppStatus(3);
						item.setDestFile(AppDownloadService.getFilePath(item.getAppPackageName()));
					} else if (appStatus == 1) {
						item.setAppStatus(4);
					} else if (appStatus == 2) {
						item.setAppStatus(5);
					} else {
						item.setAppStatus(7);
					}
				}
				// Appends without clearing, so mApps keeps any items from earlier merges.
				mApps.add(item);
			}
		}
	}

	protected void updateViews() {
		loadData2View(mApps, mAppsLayout);
		loadData2View(mInstalledApps, mInstalledAppsLayout);
	}

	/**
	 * Events from the download service, identified by the pkg extra; they are ignored when the
	 * package has no row or no item in mApps.
	 */
	@BroadcastResponder(action = { "me.garsavio.Common.Modules.CoinModule.DownloadApps.PROGRESS",
			"me.garsavio.Common.Modules.CoinModule.DownloadApps.FINISH",
			"me.garsavio.Common.Modules.CoinModule.DownloadApps.CANCEL",
			"me.garsavio.Common.Modules.CoinModule.DownloadApps.START",
			"me.garsavio.Common.Modules.CoinModule.DownloadApps.FAIL",
			"me.garsavio.Common.Modules.CoinModule.DownloadApps.ACTION_WAIT" })
	public void onDownloadAppEvent(Context context, Intent i) {
		final String pkg = i.getStringExtra("pkg");
		if (!TextUtils.isEmpty(pkg)) {
			View view = findViewByPackageName(pkg);
			if (view != null) {
				AppItem item = null;
				for (AppItem appItem : mApps) {
					if (pkg.equals(appItem.getAppPackageName())) {
						item = appItem;
						break;
					}
				}

				if (item != null) {
					Log.e("URL", i.getAction());
					// PROGRESS leaves the status unchanged. FINISH→3 with the file path, CANCEL
					// and FAIL→7 (FAIL also shows a toast), WAIT→5, START→4.
					if ("me.garsavio.Common.Modules.CoinModule.DownloadApps.PROGRESS".equals(i.getAction())) {

					} else if ("me.garsavio.Common.Modules.CoinModule.DownloadApps.FINISH".equals(i.getAction())) {
						item.setAppStatus(3);
						item.setDestFile(AppDownloadService.getFilePath(pkg));
					} else if ("me.garsavio.Common.Modules.CoinModule.DownloadApps.CANCEL".equals(i.getAction())) {
						item.setAppStatus(7);
					} else if ("me.garsavio.Common.Modules.CoinModule.DownloadApps.ACTION_WAIT".equals(i.getAction())) {
						item.setAppStatus(5);
					} else if ("me.garsavio.Common.Modules.CoinModule.DownloadApps.START".equals(i.getAction())) {
						item.setAppStatus(4);
					} else if ("me.garsavio.Common.Modules.CoinModule.DownloadApps.FAIL".equals(i.getAction())) {
						item.setAppStatus(7);
						showToast(item.getAppName() + "下载失败，请稍后重试");
					}

					mViewHolder.aquireView(view);
					if ("me.garsavio.Common.Modules.CoinModule.DownloadApps.PROGRESS".equals(i.getAction())) {
						Bundle bundle = i.getExtras();
						// The progress extra is an Integer array of count then total; a missing
						// entry stays -1. Example: {512, 2048} calls updateViews(item, 512, 2048).
						Integer[] progress = (Integer[]) bundle.get("progress");
						int count = -1, total = -1;

						if (progress.length >= 1) {
							count = progress[0];
						}

						if (progress.length >= 2) {
							total = progress[1];
						}
						mViewHolder.updateViews(item, count, total);
					} else {
						mViewHolder.updateViews(item);
					}

					// Installation starts right after the row shows the finished state.
					if ("me.garsavio.Common.Modules.CoinModule.DownloadApps.FINISH".equals(i.getAction())) {
						installApp(item);
					}
				}
			}
		}
	}

	private void gotoIntroduction() {
		// Opens the introduction page in a web view, with the title under key z6 and the online
		// host plus the intro path under z5.
		NV.o(
				this,
				CommonWebViewActivity40.class,
				"z6",
				getString(R.string.download_app_introduction),
				"z5",
				NetworkConfig.getInstance(getAppContext()).onlineHost() + URL.getDownAppGoldIntroUrl());

	}

	
	/**
	 * Marks the item as status 10, moves its package from the not-opened record to the not-golded
	 * record, then claims gold immediately.
	 */
	private void setAppAsOpened(AppItem item) {
		item.setAppStatus(10);
		View view = findViewByPackageName(item.getAppPackageName());
		mViewHolder.aquireView(view);
		mViewHolder.updateViews(item);
		mAppManager.addInstalledNotGoldedApps(getAppContext(), item.getAppPackageName());
		mAppManager.removeInstalledNotOpenedApps(getAppContext(), item.getAppPackageName());
		takeGold(item);
	}
	
	private AppItem mFinished;
	
	private void showGoldTakneToast() {
		if (mFinished != null) {
			
			CoinMission mission = new CoinMission();
			mission.name = "安装应用";
			mission.golds = mFinished.getAppGold();
			mFinished = null;
		}
	}

	/**
	 * Signs the string "<mac>_<package>" and sends it with the package as app_id. On success the
	 * not-golded record is removed and the item is set to status 1, flagged as a gold token, moved
	 * to mInstalledApps and both lists redrawn. A false success shows the server message or a
	 * default toast. A missing result goes to the failure handler. The request blocks the screen
	 * with a progress message.
	 */
	private void takeGold(final AppItem item) {
		String mac = DeviceUtils.getInstance(getActivity()).getMacAddress();
		String str = String.format("%s_%s", mac, item.getAppPackageName());
		String sig = Rsa.sign(str, "YOUR_RSA_PRIVATE_KEY");

		String url = String.format(Locale.getDefault(), "/api/app_download/gold/?app_id=%s&sign=%s",
				item.getAppPackageName(), sig);

		WebOperation wop = new SimpleOperation(url, TakeGoldResult.class, new EmptyWebOperationCallback(getActivity()) {
					@Override
					public void operationExecutedSuccess(WebOperation operation,
							WebOperation.WebOperationRequestResult result) {
						if (result != null && result.getData() != null) {
							TakeGoldResult resultData = (TakeGoldResult) result.getData();
							
							if (resultData.mSucc) {
								mFinished = item;
								mAppManager.removeInstalledNotGoldedApps(getActivity(), item.getAppPackageName());
								item.setAppStatus(1);
								item.setGoldToken(true);
								mInstalledApps.add(item);
								if (mApps.contains(item)) {
									mApps.remove(item);
								}

								updateViews();
								
							} else {
								showToast(TextUtils.isEmpty(resultData.mMsg) ? "领取失败" : resultData.mMsg);
							}
						} else {
							operationExecutedFailed(operation, null);
						}
					}

				});

		getScheduler().sendBlockOperation(getActivity(), wop, "正在领取");
	}

	/**
	 * getLaunchIntentForPackage yields null for an app without a launcher entry; the resulting
	 * exception falls into the catch toast. The open record is stored only after startActivity
	 * returns, so onResume credits only real launches.
	 */
	private void openPackage(AppItem item) {
		PackageManager pm = getAppContext().getPackageManager();
		try {
			Intent intent = pm.getLaunchIntentForPackage(item.getAppPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			PreferenceUtils.setTo(getAppContext(), PREF_NAME, KEY_LAST_OPEN_PACKAGE, item.getAppPackageName());
			PreferenceUtils.setTo(getAppContext(), PREF_NAME, KEY_LAST_OPEN_TIME, System.currentTimeMillis());
		} catch (Exception e) {
			showToast("打开应用失败");
		}

	}

	private void installApp(AppItem item) {
		MashupAppUtils.installApp(getAppContext(), item.getDestFile());
	}

	/**
	 * Sends a CANCEL action to the download service and sets status 7 locally at once, without
	 * waiting for the CANCEL broadcast.
	 */
	private void pauseDownload(AppItem item) {
		Intent i = SV.getIntentFromId(getAppContext(), "download_app",
				"pkg", item.getAppPackageName());
		i.setAction("me.garsavio.Common.Modules.CoinModule.DownloadApps.CANCEL");
		getAppContext().startService(i);

		View view = findViewByPackageName(item.getAppPackageName());
		mViewHolder.aquireView(view);
		item.setAppStatus(7);
		mViewHolder.updateViews(item);
	}

	/**
	 * Asks the download service to START with the package, URL and name; later status changes
	 * arrive through onDownloadAppEvent.
	 */
	private void startDownload(AppItem item) {
		Intent i = SV.getIntentFromId(getAppContext(), "download_app",
				"pkg", item.getAppPackageName(), "url", item.getAppURL(),
				"name", item.getAppName());
		i.setAction("me.garsavio.Common.Modules.CoinModule.DownloadApps.START");
		getAppContext().startService(i);
	}
}
