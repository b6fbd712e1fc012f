/*
 * The game's Android activity, plus static helpers for storage space, the media gallery,
 * permissions, Custom Tabs and sharing to the Twitter app. Noah SDK work is queued as tasks on
 * mainHandler. The instance side runs Google Play Games sign-in: onCreate builds the client,
 * signIn or the first-run check in onResume connects, and onConnected loads achievements, which
 * storeAchievements caches for updateAchievement. Sign-in results go to the application's
 * onCompletionListener. The flags autoSignIn, resolvingError, signInFailureFlag and
 * achievementLoadFlag decide, across onConnectionFailed, onActivityResult and
 * onWindowFocusChanged, which path reports that result. Noah callbacks retry failed requests
 * through per-request counters in retryCounts.
 */
package com.zaldarix.kumapara;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import billing.BillingUtil;
import billing.JNIWrapper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.nifty.cloud.mb.core.v;
import com.elrario.lib.CCTSLProjectApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.LinkedHashMap;

import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.cocos2dx.Cocos2dxAdManager;
import jp.noahapps.sdk.aa;
import jp.noahapps.sdk.ab;
import jp.noahapps.sdk.ae;
import jp.noahapps.sdk.af;
import jp.noahapps.sdk.u;
import jp.noahapps.sdk.w;
import jp.noahapps.sdk.x;
import jp.noahapps.sdk.y;
import jp.noahapps.sdk.z;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Implements the Games connection, failure and achievement-load callbacks plus the Noah SDK
 * listener interfaces, so every one of those results comes back to this activity instance.
 */
public class Kumapara extends Cocos2dxActivity implements OnRequestPermissionsResultCallback
		, ConnectionCallbacks, OnConnectionFailedListener, ResultCallback<Achievements.LoadAchievementsResult>
		, aa, ab, ae, af, u, w, x, y, z {
	/**
	 * Static so code without an instance can reach it; onCreate creates it and pins it to the
	 * bottom centre of the screen.
	 */
	static LinearLayout bannerLayout = null;
	/**
	 * A no-argument Handler binds to the looper of the thread that initialises this class; every
	 * Noah task below is posted here rather than run on the caller's thread.
	 */
	private static final Handler mainHandler = new Handler();
	/**
	 * Kept so onConnect and onGUID retries can resend the same value; the empty default means no
	 * GUID task is posted until a non-empty value is set.
	 */
	static String guid  = "";

	/**
	 * ストレージの空き容量を返します。
	 *
	 * @return 空き容量　単位[MB]
	 */
	public static float GetStorageAvailableCapacity() {
		// Measures the internal data partition, not external storage.
		File dataDir = Environment.getDataDirectory();
		StatFs stat = new StatFs(dataDir.getAbsolutePath());
		long availableCapacity = 0L;
		long blockSize = 0L;
		// The long getters exist only from API 18, so older devices use the int versions.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSize();
			availableCapacity = stat.getAvailableBlocks();
		} else {
			blockSize = stat.getBlockSizeLong();
			availableCapacity = stat.getAvailableBlocksLong();
		}

		// The product is taken in long before the float cast, so large partitions don't overflow;
		// e.g. 4096-byte blocks × 262144 free blocks = 1073741824 bytes → 1024.0 MB.
		return (float) (blockSize * availableCapacity) / 1024 / 1024 ;
	}
	/**
	 * Asks the media scanner to index the path so it shows in the gallery; GalleryScanListener
	 * receives the scan result.
	 */
	public static void addFileToGallery(String filePath) {
		MediaScannerConnection.scanFile(
				Cocos2dxActivity.getContext(),
				new String[] { filePath },
				null,
				new GalleryScanListener());
	}

	/**
	 * Returns the grant state as it is now. When it is denied and requestPermissionFlag is set, it
	 * also starts an asynchronous request with request code 0. The answer to that request reaches
	 * onRequestPermissionsResult later, so a false return here does not mean the user refused.
	 */
	public static boolean checkSelfPermission( final String permission, final boolean requestPermissionFlag ) {
		boolean permittedFlag = false;

		if(PermissionChecker.checkSelfPermission(CCTSLProjectApplication.getCurrentActivity(), permission) == PermissionChecker.PERMISSION_GRANTED) {
			permittedFlag = true;
		} else {
			permittedFlag = false;
		}

		CCTSLProjectApplication.Log(Log.INFO, "checkSelfPermission", "permission: " + permission + " is: " + permittedFlag);

		if(!permittedFlag) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(CCTSLProjectApplication.getCurrentActivity(), permission)) {
				// 説明表示は行わずにリクエストする
			}
			if( requestPermissionFlag ) {
				ActivityCompat.requestPermissions(CCTSLProjectApplication.getCurrentActivity(), new String[]{permission}, 0);
			}

		}

		return permittedFlag;
	}

	/**
	 * バナーを非表示にします。
	 */
	public static void closeBanner() {
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "closeBanner()");
		mainHandler.post(new NoahBannerCloseTask());
	}

	/**
	 * ノアパス接続します。
	 */
	public static void connectNoahPass() {
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "connectNoahPass()");
		mainHandler.post(new NoahConnectTask());
	}

	public static boolean getBannerFlag() {
		return jp.noahapps.sdk.g.getBannerFlag();
	}

	/**
	 * Returns null unless external storage is mounted; sendMessageToTwitter checks for that null
	 * and then sends the text without an image.
	 */
	public static String getExternalStorageDirectory() {
		String path = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			CCTSLProjectApplication.Log(Log.DEBUG, "getExternalStrageDirectory", Environment.getExternalStorageDirectory().toString());
			path = Environment.getExternalStorageDirectory().toString();
		}
		CCTSLProjectApplication.Log(Log.INFO, "getExternalStorageDirectory: ", path == null ? "strage not access..." : path);
		return path;
	}

	public static String getNoahId() {
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "noah id : " + jp.noahapps.sdk.g.getNoahID());
		return jp.noahapps.sdk.g.getNoahID();
	}

	public static boolean getOfferFlag() {
		return jp.noahapps.sdk.g.getOfferFlag();
	}

	public static boolean isNoahPassConnecting() {
		return jp.noahapps.sdk.g.isConnect();
	}

	/**
	 * Custom Tabsで URL を開きます。
	 *
	 * @return 起動した場合 true
	 */
	public static boolean launchCustomTabs(String url) {
		boolean launched;
		// Opens nothing below API 15 and returns false, so the caller can fall back to another way
		// of showing the URL.
		if (android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 <= Build.VERSION.SDK_INT) {
			new CustomTabsIntent.Builder().build().launchUrl(CCTSLProjectApplication.getCurrentActivity(), Uri.parse(url));
			launched = true;
		} else {
			launched = false;
		}
		return launched;
	}

	public static void registrationNiftyClowd() {
	}

	/**
	 * Twitterアプリへメッセージと画像を送ります。
	 */
	public static void sendMessageToTwitter(String message, String imagePath) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/*");
			intent.putExtra(Intent.EXTRA_TEXT, message);
			// A null or empty imagePath sends text only.
			if (imagePath != null && imagePath.length() > 0) {
				String externalStorageDirectory = getExternalStorageDirectory();
				if (externalStorageDirectory != null) {
					File srcFile = new File(imagePath);
					// The image is copied into Pictures/Screenshots on external storage so the
					// Twitter app can read it through a file URI.
					File screenshotDir = new File(externalStorageDirectory + "/Pictures/Screenshots/");
					if (!screenshotDir.exists()) {
						screenshotDir.mkdirs();
					}
					// Keeps the source file name; FileOutputStream truncates any existing file of
					// that name.
					File dstFile = new File(screenshotDir.getAbsolutePath() + "/" + srcFile.getName());
					// 画像をスクリーンショットフォルダへコピー
					FileChannel inChannel = null;
					FileChannel outChannel = null;
					try {
						inChannel = new FileInputStream(srcFile).getChannel();
						outChannel = new FileOutputStream(dstFile).getChannel();
						// Copies the whole file, from position 0 to the channel size, in one call;
						// copy errors are printed and do not stop the share.
						inChannel.transferTo(0L, inChannel.size(), outChannel);
						// Scanning makes the copy visible in the gallery as well.
						MediaScannerConnection.scanFile(getContext(), new String[]{dstFile.getAbsolutePath()}, null, null);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (inChannel != null) {
							try {
								inChannel.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (outChannel != null) {
							try {
								outChannel.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dstFile));
				}
			}
			intent.setPackage("com.twitter.android");
			// Request code 11000 is matched in onActivityResult to report send complete or send
			// error.
			CCTSLProjectApplication.getCurrentActivity().startActivityForResult(intent, 11000);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			CCTSLProjectApplication.twitterConnectError();
		}
	}

	/**
	 * Stores even an empty value, but only a non-empty one is posted to the Noah SDK. onConnect
	 * and onGUID call this again to resend the stored value.
	 */
	public static void setGUIDNoahPass(String newGuid) {
		guid = newGuid;
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "GUID:" + guid);
		if (guid != null && guid.length() > 0) {
			mainHandler.post(new GuidSetTask());
		}
	}

	public static void setNoahDebugMode(boolean debugMode) {
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "setNoahDebugMode:" + debugMode);
		jp.noahapps.sdk.g.setDebugMode(debugMode);
	}

	/**
	 * バナーを表示します。
	 */
	public static void showBanner() {
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "showBanner()");
		mainHandler.post(new NoahBannerShowTask());
	}

	public static void showOffer() {
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "showOffer()");
		mainHandler.post(new NoahOfferTask());
	}

	public static void unregistrationNiftyClowd() {
	}

	public static void updateInstallation(v installation) {
	}

	// 自動接続するか否か
	private boolean autoSignIn = true;

	// コネクションエラーの処理中フラグ
	boolean resolvingError = false;

	// 初回のonResumeかどうか
	private boolean firstResume = true;

	// サインイン失敗チェック用フラグ
	private boolean signInFailureFlag = false;
	// ロードサスペンドのエラーチェックフラグ
	private boolean achievementLoadFlag = false;

	// Intent Request code
	private static final int RC_SIGN_IN  = 9001;
	/**
	 * Lets onActivityResult recognise the return from the achievements screen.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 5001;

	// リトライ上限回数
	private static final int retryMax = 3;

	/**
	 * Built in onCreate but not connected there; connection starts only from signIn,
	 * onConnectionFailed retries, onActivityResult or onConnectionSuspended.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Achievement ID → cached type, state and steps. It stays null until the first load, and
	 * updateAchievement ignores every call until then.
	 */
	private LinkedHashMap<String, SyncState> achievementMap;
	/**
	 * One counter per RequestType code (COMMIT, CONNECT, SET_GUID), each capped by retryMax in the
	 * Noah callbacks.
	 */
	private int[] retryCounts;


	protected void onCreate(Bundle savedInstanceState) {
		// The current activity is registered first because the static helpers all resolve the
		// activity through CCTSLProjectApplication.getCurrentActivity().
		super.onCreate(savedInstanceState);
		// アクティビティーを設定
		CCTSLProjectApplication.setCurrentActivity(this);

		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API)
				.addScope(Games.SCOPE_GAMES)
				.build();

		// Restores the flag saved in onSaveInstanceState, so a resolution still in progress isn't
		// started twice after the activity is recreated.
		resolvingError = savedInstanceState != null
				&& savedInstanceState.getBoolean("resolving_error", false);

		//niftyクラウド
		com.nifty.cloud.mb.core.e.a(
				this,
				"YOUR_NCMB_APPLICATION_KEY",
				"YOUR_NCMB_CLIENT_KEY");

		v installation = v.n();
		installation.a("YOUR_GCM_SENDER_ID", new DeviceTokenCallback(this, installation));

		//リトライカウント
		retryCounts = new int[RequestType.ID_MAX.getCode()];
		// Array slots are indexed by RequestType codes, so the array is sized by the ID_MAX code.
		for(int i = 0; i < retryCounts.length; i++) {
			retryCounts[i] = 0;
		}

		// バナー表示領域を確保
		RelativeLayout frame_layout = new RelativeLayout(this);
		// The full-screen RelativeLayout is laid over the game view with addContentView, and
		// bannerLayout inside it sits at the bottom centre, wrapping its content.
		RelativeLayout.LayoutParams frame_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		frame_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		frame_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bannerLayout = new LinearLayout(this);
		frame_layout.addView(bannerLayout, frame_param);
		addContentView(frame_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected void onStart() {
		super.onStart();
		// Runs on every start and also hands this activity to JNIWrapper. onStop unbinds billing,
		// and this call sets it up again.
		JNIWrapper.initWapper( getApplication(),new Handler(getMainLooper()), 10000 );
		JNIWrapper.setActivity(this);
	}

	/**
	 *  SignIn状態を取得します。
	 */
	private boolean isSignedIn() {
		return (googleApiClient != null && googleApiClient.isConnected());
	}

	/**
	 * If already connected, it reports success at once. Otherwise the result arrives later,
	 * through onConnected → loadAchievements → storeAchievements, or through onConnectionFailed.
	 */
	public void signIn(){
		CCTSLProjectApplication.Log(Log.INFO, "logIn", "[isSingedIn: " + isSignedIn() + "]");
		if (!isSignedIn()) {
			CCTSLProjectApplication.Log(Log.INFO, "logIn", "mGoogleApiClient.connect()");
			googleApiClient.connect();
		} else {
			((CCTSLProjectApplication)this.getApplication()).onCompletionListener(true);
		}
	}

	/**
	 *  SignIn失敗時の処理を実行します。
	 */
	public void handleSignInError(int resultCode) {
		// エラー表示はUIスレッドのハンドラーで行う
		((CCTSLProjectApplication)this.getApplication()).getHandler().post(new PlayErrorDialogTask(this, resultCode));
		((CCTSLProjectApplication)this.getApplication()).onCompletionListener(false);
	}

	/**
	 * Rebuilds the map from scratch so IDs no longer returned disappear. Current and total steps
	 * are kept only for non-standard achievements.
	 */
	public void storeAchievements(final Achievements.LoadAchievementsResult achievements) {
		Iterator<Achievement> iter = achievements.getAchievements().iterator();

		if( achievementMap == null ) {
			achievementMap = new LinkedHashMap<String, SyncState>();
		}

		achievementMap.clear();
		while (iter.hasNext()) {
			Achievement achievement = iter.next();

			if (achievement.getType() != Achievement.TYPE_STANDARD) {
				SyncState syncState = new SyncState(this);
				syncState.type = achievement.getType();
				syncState.state = achievement.getState();
				syncState.currentSteps = achievement.getCurrentSteps();
				syncState.totalSteps = achievement.getTotalSteps();

				CCTSLProjectApplication.Log(Log.INFO, "achievement", "[type: " + syncState.type + "][state: " + syncState.state + "][step: " + syncState.currentSteps + "][max: " + syncState.totalSteps + "]");
				achievementMap.put(achievement.getAchievementId(), syncState);
			} else {
				SyncState syncState = new SyncState(this);
				syncState.type = achievement.getType();
				syncState.state = achievement.getState();
				achievementMap.put(achievement.getAchievementId(), syncState);
			}
		}
		// Releases the result buffer; the Achievement objects read above must not be used after
		// this.
		achievements.release();

		((CCTSLProjectApplication)getApplication()).onCompletionListener(true);
		// Clearing the flag here stops onWindowFocusChanged from reporting a failure for a load
		// that has already finished.
		achievementLoadFlag = false;
		return ;
	}

	/**
	 * IDs missing from the loaded map, and calls made before loadAchievements completes, are
	 * ignored. Unlocked achievements are never re-sent.
	 */
	public void updateAchievement(String achievementID, int count) {
		if (isSignedIn()) {
			SyncState syncState;

			CCTSLProjectApplication.Log(Log.INFO, "achievement", "Update[achievementID: " + achievementID + "][count: " + count + "]");
			if (achievementMap != null) {
				if (achievementMap.containsKey(achievementID)) {
					syncState = achievementMap.get(achievementID);

					if (syncState.state != Achievement.STATE_UNLOCKED) {
						// A standard achievement is unlocked outright.
						if (syncState.type == Achievement.TYPE_STANDARD) {
							Games.Achievements.unlockImmediate(googleApiClient, achievementID).setResultCallback(new AchievementUpdateListener(this));
							// The cached state is marked unlocked before the server replies, so
							// repeated calls don't send the unlock again.
							syncState.state = Achievement.STATE_UNLOCKED;
						} else if (syncState.currentSteps < count) {
							// The value sent is clamped to totalSteps. For example, with
							// totalSteps 10, currentSteps 4 and count 15, it sends 10, caches 15
							// and marks the achievement unlocked. A count of 3 or 4 sends nothing.
							int numSteps = (syncState.totalSteps < count) ? syncState.totalSteps : count;

							Games.Achievements.setStepsImmediate(googleApiClient, achievementID, numSteps)
									.setResultCallback(new AchievementUpdateListener(this));
							// The cache keeps the unclamped count, and later calls compare against
							// it.
							syncState.currentSteps = count;

							if (syncState.totalSteps <= count) {
								syncState.state = Achievement.STATE_UNLOCKED;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reloads from the server (forceReload true), and the result comes back to onResult. When not
	 * signed in, nothing is loaded and no completion is reported.
	 */
	public void loadAchievements() {
		CCTSLProjectApplication.Log(Log.INFO, "achievement", "[isSingedIn: " + isSignedIn() + "]");
		if (isSignedIn()) {
			CCTSLProjectApplication.Log(Log.INFO, "achievement", "LoadAchievements");
			// Set before the load, so onWindowFocusChanged can report a failure if focus returns
			// before storeAchievements runs.
			achievementLoadFlag = true;
			Games.Achievements.load(googleApiClient, true).setResultCallback(this);
		}
		return ;
	}

	/**
	 * 実績画面を表示します。
	 */
	public void showAchievements() {
		if (isSignedIn()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), REQUEST_ACHIEVEMENTS);
		}
	}

	/**
	 * Returns true only when a resolution activity was started; its outcome then reaches
	 * onActivityResult with requestCode.
	 */
	public boolean resolveConnectionFailure(final ConnectionResult result, final int requestCode) {
		CCTSLProjectApplication.Log(Log.INFO, "logIn", "resolveConnectionFailure()," + result.hasResolution());
		boolean resolutionStarted = true;
		// Set on every path, so onWindowFocusChanged reports a failure if focus comes back and
		// nothing has cleared the flag.
		signInFailureFlag = true;
		if( result.hasResolution() ) {
			try {
				result.startResolutionForResult(this, requestCode);
			} catch (IntentSender.SendIntentException e) {
				// startResolutionForResult() で問題があった場合デバック
				CCTSLProjectApplication.printStackTrace(e);
				// SignIn処理やり直し
				googleApiClient.connect();
				// Launching the resolution failed, so the connect call above retries directly and
				// the caller is told no resolution is pending.
				resolutionStarted = false;
			}
		} else {
			// Play Services supplies a dialog for many error codes. When it returns none, a plain
			// alert is shown and failure is reported at once.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, requestCode);
			if (dialog != null) {
				dialog.show();
			} else {
				// メッセージを表示
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("予期しないエラーが発生しました。\nアプリを再起動してください。")
						.setNeutralButton(android.R.string.ok, null)
						.create()
						.show();
				//解放処理
				((CCTSLProjectApplication) getApplication()).onCompletionListener(false);
			}
			resolutionStarted = false;
		}
		return resolutionStarted;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		CCTSLProjectApplication.Log(Log.INFO, "onActivityResult", "[requestCode: " + requestCode + "][resultCode: " + resultCode + "]");

		// Any return from the sign-in resolution clears all three flags, so a later connection
		// failure may start a new resolution.
		if (requestCode == RC_SIGN_IN) {
			signInFailureFlag = false;
			resolvingError = false;
			// 再接続可
			autoSignIn = true;

			CCTSLProjectApplication.Log(Log.INFO, "logIn", "onActivityResult: [isSingedIn: " + isSignedIn() + "][resultCode: " + resultCode + "]");

			if (resultCode == Activity.RESULT_OK) {
				//解決が完了したので再接続する
				if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
					// Reconnects only when the client is idle, so an attempt already in progress
					// isn't restarted.
					googleApiClient.reconnect();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				//サインイン画面のキャンセル
				((CCTSLProjectApplication) getApplication()).onCompletionListener(false);
			} else if (resultCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
				//サインイン失敗
				resolvingError = false;
				((CCTSLProjectApplication) getApplication()).onCompletionListener(false);
			} else {
				// For any other result code, handleSignInError posts an error dialog to the
				// application's handler and reports failure.
				this.handleSignInError(resultCode);
			}
		} else if(requestCode == REQUEST_ACHIEVEMENTS){
			// The achievements screen returns this code when the player has signed out inside it.
			// Disconnecting and re-enabling autoSignIn lets the next signIn start cleanly.
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				if (isSignedIn()) {
					CCTSLProjectApplication.Log(Log.INFO, "logIn", "mGoogleApiClient.disconnect()");
					googleApiClient.disconnect();
					autoSignIn = true;
				}
			}
		} else if(requestCode == 10000) {
			// Billing results arrive under request code 10000 and are passed on unchanged.
			BillingUtil.getInstance().onActivityResult(requestCode, resultCode, intent);
		}else if(requestCode == 11000) {
			//twitter
			CCTSLProjectApplication.Log(Log.INFO,"kumapara","twitter connect is succes!!");
			// Result codes other than OK and CANCELED report nothing for the Twitter share.
			if(Activity.RESULT_OK == resultCode) {
				CCTSLProjectApplication.twitterSendComplete();

			} else if(Activity.RESULT_CANCELED == resultCode) {
				CCTSLProjectApplication.twitterSendError();
			}
		//noah
		} else if(requestCode == 12000)
		{
			// For request code 12000, any result other than OK reports a failed offer view.
			if(resultCode != RESULT_OK) {
				CCTSLProjectApplication.noahOfferViewCreateFailed();
			}
		}
	}

	public void onResume(){
		super.onResume();

		// 計測用コンバージョン送信
		Cocos2dxAdManager.sendConversionWithUrlScheme(this);

		// 計測開始
		AnalyticsManager.sendStartSession(this);

		// firstResume limits this to the first resume of each activity instance, and the stored
		// FirstAutoSigned flag limits the automatic sign-in to one per install.
		if (firstResume) {
			firstResume = false;
			// 初回起動時のみ自動でサインインを行う
			SharedPreferences prefs = this.getContext().getSharedPreferences(
					"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			boolean isSigned = prefs.getBoolean("FirstAutoSigned", false);
			if(!isSigned){

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("FirstAutoSigned", true);
				// commit() writes synchronously, so the flag is saved before signIn starts.
				editor.commit();
				signIn();
			}
		}

		//Noahパス強制復帰の場合
		if(CCTSLProjectApplication.isNoahPassConnected()) {
			// Reconnects the Noah pass whenever the application reports it as connected.
			connectNoahPass();
		}
	}

	/**
	 * super is not called, so the back key never finishes the activity by default.
	 */
	@Override
	public void onBackPressed() {
		// The game decides what the back key does.
		CCTSLProjectApplication.onTapBackKey();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// checkSelfPermission only ever requests a single permission, so only the first entry is
		// read, and the live permission state is checked instead of grantResults. An interrupted
		// request delivers empty arrays and is not reported.
		if (permissions.length == 0) {
			return;
		}
		CCTSLProjectApplication.changeSelfPermission(PermissionChecker.checkSelfPermission(CCTSLProjectApplication.getCurrentActivity(), permissions[0]) == PermissionChecker.PERMISSION_GRANTED, permissions[0]);

	}

	/**
	 * The client is disconnected here but onStart does not reconnect it; a new connection needs
	 * signIn or one of the other connect paths.
	 */
	protected void onStop() {
		super.onStop();
		BillingUtil.getInstance().unbindBillingService(getApplication());
		if (googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}

    protected void onDestroy() {
        CCTSLProjectApplication.Log(Log.INFO, "", "onDestroy");
        super.onDestroy();
    }


	public void onPause(){
		super.onPause();

		///////////////Noahパス Start///////////////
		jp.noahapps.sdk.g.onPause();
		///////////////Noahパス End/////////////////
	}
	/**
	 * Results 900 and 600 reset the counter. Result 901 commits again until the counter reaches
	 * retryMax: 0→1→2→3, then a fourth 901 resets it to 0 without retrying, so a later failure
	 * gets fresh retries. Other results are ignored.
	 */
	@Override
	public void onCommit(int result, String action_id) {
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "onCommit() result:" + result + " action_id:" + action_id);
		// アイテム報酬コミット完了時の処理
		switch(result) {
			case 900:
				//リトライカウントを0に初期化
				retryCounts[RequestType.COMMIT.getCode()] = 0;
				break;
			case 600:
				retryCounts[RequestType.COMMIT.getCode()] = 0;
				break;
			case 901:
				if(retryCounts[RequestType.COMMIT.getCode()] < retryMax) {
					retryCounts[RequestType.COMMIT.getCode()]++;
					jp.noahapps.sdk.g.commit("OFF_39257d0c464dab43");
				} else {
					//リトライカウントを0に初期化
					retryCounts[RequestType.COMMIT.getCode()] = 0;
				}
				break;
		}
	}

	@Override
	public void onConnect(int result) {
		CCTSLProjectApplication.Log(Log.INFO,"noahpass", "onConnect() result:" + result);
		// 接続完了時の処理
		switch(result) {
			case 900:
				// Resends the stored GUID, but only a non-empty value gets posted.
				setGUIDNoahPass(guid);
				//リトライカウントを0に初期化
				retryCounts[RequestType.CONNECT.getCode()] = 0;
				break;
			case 901:
				// Same bounded-retry pattern as onCommit, using the CONNECT slot.
				if(retryCounts[RequestType.CONNECT.getCode()] < retryMax) {
					retryCounts[RequestType.CONNECT.getCode()]++;
					connectNoahPass();
				} else {
					//リトライカウントを0に初期化
					retryCounts[RequestType.CONNECT.getCode()] = 0;
				}
				break;
		}
	}

	@Override
	public void onBanner(int result) {
		// バナー読み込み終了時の処理
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "onBanner() result:" + result);
		// Any of these results sets the application's banner-close flag; every other result is
		// only logged.
		switch(result) {
			case 800:
			case 901:
			case 902:
			case 903:
				CCTSLProjectApplication.setNoahBannerCloseFlag();
			break;
		}
	}


	@Override
	public void onGUID(int result)
	{
		//GUIDセット時のリザルト
		CCTSLProjectApplication.Log(Log.INFO,"noahpass", "onGUID() result:" + result);
		// Uses the SET_GUID slot for the same capped retry; each retry resends the static guid.
		switch(result) {
			case 800:
			case 900:
				//リトライカウントを0に初期化
				retryCounts[RequestType.SET_GUID.getCode()] = 0;
				break;
			case 901:
				if(retryCounts[RequestType.SET_GUID.getCode()] < retryMax) {
					retryCounts[RequestType.SET_GUID.getCode()]++;
					setGUIDNoahPass(guid);
				} else {
					//リトライカウントを0に初期化
					retryCounts[RequestType.SET_GUID.getCode()] = 0;
				}
				break;
		}
	}

	/**
	 * This and the callbacks below only log their results.
	 */
	@Override
	public void onRewardView(int resultcode, View view) {
		//リワード表示
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "onRewardView() result:" + resultcode);
	}

	@Override
	public void onBannerView (int resultcode, View view) {
		//バナー表示
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "onBannerView() result:" + resultcode);
	}

	@Override
	public void on15minutes() {
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "on15minutes()");
	}

	@Override
	public void onDelete(int result) {
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "onDelete() result:" + result);
		//Noahオプトアウト時の処理 NOOP
	}

	@Override
	public void onReview(int resultcode) {
		CCTSLProjectApplication.Log(Log.INFO, "noahpass", "onReview() result:" + resultcode);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls see the newest launch intent
		// rather than the original one.
		setIntent(intent);
	}

	@Override
	public void onResult(final Achievements.LoadAchievementsResult result) {
		// Receives the load started in loadAchievements.
		storeAchievements(result);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		CCTSLProjectApplication.Log(Log.INFO,"logIn", "onConnected()");

		// 実績の取得
		loadAchievements();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		CCTSLProjectApplication.Log(Log.INFO,"logIn", "onConnectionFailed()");
		CCTSLProjectApplication.Log(Log.INFO,"logIn", "[errorCode:" + result.getErrorCode() + "]");
		CCTSLProjectApplication.Log(Log.INFO,"logIn", "[errorMes: "  + result.getErrorMessage() + "]" );
		CCTSLProjectApplication.Log(Log.INFO,"logIn", "[mResolvingConnectionFailure: " + resolvingError + "]" );
		CCTSLProjectApplication.Log(Log.INFO,"logIn", "[mAutoStartSignInFlow: " + autoSignIn  + "]");

		// The branches run in order. A failure during a resolution reports failure. The first
		// failure while autoSignIn is on starts one resolution and turns autoSignIn off. Any later
		// failure reports the current connection state, which is false here.
		if (resolvingError) {
			// すでにエラー解決中
			((CCTSLProjectApplication)getApplication()).onCompletionListener(false);

		} else if (autoSignIn) { // 自動接続可の場合
			autoSignIn = false;		// 自動接続は無効に
			resolvingError = true;	// エラーの解決開始
			// 自動接続をおこなう
			if(!resolveConnectionFailure(result, RC_SIGN_IN)) {
				// If no resolution could be started, resolvingError is cleared again, but
				// autoSignIn stays off until onActivityResult or onWindowFocusChanged turns it
				// back on.
				resolvingError = false;
			}
		} else {
			((CCTSLProjectApplication)getApplication()).onCompletionListener(isSignedIn());
		}
	}

	@Override
	public void onConnectionSuspended(int constant) {
		CCTSLProjectApplication.Log(Log.INFO,"logIn", "onConnectionSuspended()");
		// Reconnects immediately, without counting attempts.
		googleApiClient.connect();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same key.
		outState.putBoolean("resolving_error", resolvingError);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		CCTSLProjectApplication.Log(Log.INFO, "onWindowFocusChanged", "mGooglePlaySignInFailureCheckFlag=" + signInFailureFlag + ", mLoadAchievementSuspendErrorCheckFlag=" + achievementLoadFlag);

		// サインイン時失敗チェック
		if (hasFocus == true && this.signInFailureFlag == true) {
			this.signInFailureFlag = false;
			resolvingError = false;
			autoSignIn = true;
			((CCTSLProjectApplication)getApplication()).onCompletionListener(false);
		}
		// Achievement取得時のサスペンド
		if (hasFocus == true && this.achievementLoadFlag == true) {
			this.achievementLoadFlag = false;
			((CCTSLProjectApplication)getApplication()).onCompletionListener(false);
		}

		super.onWindowFocusChanged(hasFocus);
	}
}
