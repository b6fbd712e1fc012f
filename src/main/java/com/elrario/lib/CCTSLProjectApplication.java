/*
 * Acts as the static bridge between native game code and Android, using the single Application
 * instance that onCreate stores in mNowApplication. Nearly every static method dereferences
 * mNowApplication, or the activity registered through setCurrentActivity, so both must be set
 * before native code calls in. Window and clipboard changes are posted to a Handler on the main
 * looper. HTTP requests run on their own worker thread and report back through the native
 * connectCallBack. Reminders are scheduled with AlarmManager as broadcasts to
 * CCTSLNotificationReceiver, keyed by an int that doubles as the notification id.
 */
package com.elrario.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.zaldarix.kumapara.Kumapara;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CCTSLProjectApplication extends Application
{
	private static final boolean DEBUG_LOG = false;

	/**
	 * Activity that native calls act on. It stays null until setCurrentActivity runs, and
	 * remoeCurrentActivity clears it again.
	 */
	private Activity mCurrentActivity = null;
	private CCTSLBilling billing;
	private long billingCallBackPointer;
	private Handler mHandler;

	/**
	 * Assigned only in onCreate, so every static method that reads it depends on the Application
	 * having been created.
	 */
	private static CCTSLProjectApplication mNowApplication;

	/**
	 * Clears the registration only when act is still the registered activity. An activity that
	 * registered later is not lost when an older one tears down afterwards.
	 */
	public static void remoeCurrentActivity( final Activity act )
	{
		if ( mNowApplication.mCurrentActivity == act )
		{
			mNowApplication.mCurrentActivity = null;
		}
	}

	public static void setCurrentActivity( final Activity act )
	{
		mNowApplication.mCurrentActivity = act;
	}

	// 現在のView貰う
	public static Activity getCurrentActivity()
	{
		return ( mNowApplication.mCurrentActivity );
	}

	/**
	 * Uses the package name as the log tag.
	 */
	public static void Log( final int level, final String actionString )
	{
		Log( level, mNowApplication.getPackageName(), actionString );
	}

	public static void Log( final int level, final String tag, final String actionString )
	{
	}

	public static void printStackTrace( final Throwable e )
	{
	}

	public static void outlog( final String actionString )
	{
		Log( Log.DEBUG, "cocos2d-x debug info", actionString );
	}

	/**
	 * Requires the current activity to be a Kumapara, because it casts to that type.
	 */
	public static void onConnectGameService()
	{
		Log( Log.DEBUG, "singin", "onConnectGameService" );
		Kumapara activity = ( Kumapara ) getCurrentActivity();
		activity.signIn();
	}

	public static native void onTapBackKey();

	/**
	 * Opens the system application-details settings screen for this package, where the user can
	 * change permissions.
	 */
	public static void openAppSettings()
	{
		final Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
		final Uri uri = Uri.fromParts( "package", getCurrentActivity().getApplicationContext().getPackageName(), null );
		intent.setData( uri );
		getCurrentActivity().startActivity( intent );
	}

	public static String getUUID()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * Returns true once the view intent is started. Presence of the target app is tested by
	 * getApplicationInfo, which throws NameNotFoundException when the package is absent. Both that
	 * case and a missing handler for the URI return false.
	 */
	public static boolean sendLineText( final String message )
	{
		PackageManager packageManager;
		packageManager = getCurrentActivity().getPackageManager();

		try
		{
			// LINEインストール済かどうか
			packageManager.getApplicationInfo( "jp.naver.line.android", PackageManager.GET_META_DATA );

			// If encoding fails, the text stays empty, and the URI is sent with no message.
			// Encoding "a b" gives "a+b".
			String e_msg = "";
			try
			{
				e_msg = URLEncoder.encode( message, "utf-8" );
			} catch ( final UnsupportedEncodingException e )
			{
			}

			final Intent intent = new Intent();
			intent.setAction( "android.intent.action.VIEW" );
			intent.setData( Uri.parse( "line://msg/text/" + e_msg ) );
			getCurrentActivity().startActivity( intent );

			return ( true );
		} catch ( final PackageManager.NameNotFoundException e )
		{
			//LINE未インストールの場合
			return ( false );
		} catch ( final ActivityNotFoundException e )
		{
			return ( false );
		}
	}

	/**
	 * Posts the clipboard write to the main thread, so native code may call this from any thread.
	 */
	public static void copyIDText( final String data )
	{
		mNowApplication.getHandler().post( new Runnable()
		{
			@Override
			public void run()
			{
				Log( Log.DEBUG, "copyIDText" + data );

				// The activity may have been removed by now; the clipboard needs only the application.
				final ClipboardManager clipboardMgr = ( ClipboardManager ) mNowApplication.getSystemService( CLIPBOARD_SERVICE );
				final ClipData clip = ClipData.newPlainText( "text_data", data );
				clipboardMgr.setPrimaryClip( clip );
			}
		} );
	}

	public static void showAchievementListBoard()
	{
		Kumapara activity = ( Kumapara ) getCurrentActivity();
		activity.showAchievements();
	}

	public static void updateAchievement( final String id, final int percentage )
	{
		Kumapara activity = ( Kumapara ) getCurrentActivity();
		activity.updateAchievement( id, percentage );
	}

	/**
	 * Instance entry point that forwards a sign-in result to native code.
	 */
	public void onCompletionListener( boolean completion )
	{
		siginIncompletionListener( completion );
	}

	native public static void siginIncompletionListener( boolean completion );

	/**
	 * The request is a JSON object. Its "url" value becomes the address and every other key
	 * becomes an HTTP header, so {"url":"u","X-A":"1"} gives address "u" and headers {X-A=1}. The
	 * body, method type, timeout and credentials are passed through unchanged.
	 */
	private static void connect( final String request, final int httpType, final String contentType, final byte[] postBody, final long callBackPointer, final int timeOut, final String userId, final String password )
	{
		Log( Log.DEBUG, "connect:" + request );
		if ( postBody != null )
		{
			Log( Log.DEBUG, "postBody=" + new String( postBody ) );
		}
		Log( Log.DEBUG, "listener:" + callBackPointer );
		Log( Log.DEBUG, "contentType:" + contentType );


		// 通信の実行専用スレッドを作成して処理を実行する
		final Thread thread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				CCTSLHttpConnection.ResponseObject res;
				try
				{
					String addr = null;
					final HashMap< String, String > headers = new HashMap< String, String >();
					final JSONObject params = new JSONObject( request );
					Iterator< String > it = params.keys();
					while ( it.hasNext() )
					{
						final String key = it.next();
						if ( key.equals( "url" ) == true )
						{
							// パケットの請求先
							addr = params.getString( key );
						} else
						{
							// ヘッダ
							headers.put( key, params.getString( key ) );
						}
					}

					// http通信実行
					res = CCTSLHttpConnection.open( addr, headers, postBody, httpType, contentType, timeOut, userId, password );

				} catch ( final JSONException e )
				{

					e.printStackTrace();
					res = new CCTSLHttpConnection.ResponseObject();
					res.setErrorResponse();
				}
				// Runs on the worker thread, not the main thread. It hands back the original
				// request string together with the native listener pointer, so native code can
				// match the reply to its call. A malformed request still gets a callback, with an
				// error response.
				connectCallBack( request, res.getHeader(), res.getBody(), callBackPointer, res.isZipContentType(), res.getCode() );
			}
		} );
		thread.start();
	}

	public static native void connectCallBack( String url, String header, byte[] data, long listener, boolean isZipContentType, int code );

	/**
	 * Returns the empty string if the package lookup throws.
	 */
	public static String getAppVer()
	{
		final PackageManager packageManager = getCurrentActivity().getPackageManager();

		String version = "";
		try
		{
			final PackageInfo packageInfo = packageManager.getPackageInfo( getCurrentActivity().getPackageName(), 0 );
			version = packageInfo.versionName;
		} catch ( final Exception e )
		{
			printStackTrace( e );
		}
		return ( version );
	}

	/**
	 * Returns -1 if the package lookup throws.
	 */
	public static int getAppVerCode()
	{
		final PackageManager packageManager = getCurrentActivity().getPackageManager();

		int version = -1;
		try
		{
			final PackageInfo packageInfo = packageManager.getPackageInfo( getCurrentActivity().getPackageName(), 0 );
			version = packageInfo.versionCode;
		} catch ( final Exception e )
		{
			printStackTrace( e );
		}
		return ( version );
	}

	/**
	 * Free space is block size times available blocks. For example, 4096 × 1000 = 4,096,000 bytes,
	 * which is logged as 3.90625 M. The method returns -1 only when the chosen directory is null.
	 */
	public static long getInternalMemoryAvailableSize( final boolean isExtarnal )
	{
		File dir;

		if ( isExtarnal == true )
		{
			dir = Environment.getExternalStorageDirectory();//外部ストレージ
		} else
		{
			dir = Environment.getDataDirectory();//内部ストレージ
		}

		long availableBytes = -1;
		if ( dir != null )
		{
			final StatFs stat = new StatFs( dir.getPath() );
			final long blockSize = stat.getBlockSize();
			final long availableBlocks = stat.getAvailableBlocks();

			availableBytes = blockSize * availableBlocks;	//byte
		}

		Log( Log.DEBUG, "CommonUtils", "残り" + ( isExtarnal ? "外部" : "内部" ) + "ストレージ容量: " + availableBytes + "(" + availableBytes / 1024.0f / 1024.0f + "M)" );

		return ( availableBytes );
	}

	/**
	 * Measures the pixel width of strValue using a shared Paint. Typefaces are cached per name and
	 * then per size, so each name–size pair calls Typeface.create once. setTypeface is skipped
	 * when the typeface is unchanged from the last call, but the text size is always set.
	 */
	public static float getStringWidth( final String strValue, final String typeFaceName, final float fontSize )
	{
		if ( fontPaint == null )
		{
			fontPaint = new Paint();
		}
		if ( fontTypefaceDict == null )
		{
			fontTypefaceDict = new HashMap< String, HashMap< Float, Typeface > >();
		}

		// フォント名とサイズごとに Typeface をキャッシュする
		HashMap< Float, Typeface > sizeDict;
		if ( fontTypefaceDict.containsKey( typeFaceName ) )
		{
			sizeDict = fontTypefaceDict.get( typeFaceName );
		} else
		{
			sizeDict = new HashMap< Float, Typeface >();
			fontTypefaceDict.put( typeFaceName, sizeDict );
		}

		final Float sizeKey = fontSize;
		Typeface typeface;
		if ( sizeDict.containsKey( sizeKey ) )
		{
			typeface = sizeDict.get( sizeKey );
		} else
		{
			typeface = Typeface.create( typeFaceName, Typeface.NORMAL );
			sizeDict.put( sizeKey, typeface );
		}

		if ( oldTypeface != typeface )
		{
			oldTypeface = typeface;
			fontPaint.setTypeface( typeface );
		}
		fontPaint.setTextSize( fontSize );
		return ( fontPaint.measureText( strValue ) );
	}

	public static void launchBrowser( final String url )
	{
		final Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
		getCurrentActivity().startActivity( i );
	}

	/**
	 * Lazily created state, shared across calls to getStringWidth.
	 */
	private static Typeface oldTypeface;
	private static Paint fontPaint;
	private static HashMap< String, HashMap< Float, Typeface > > fontTypefaceDict;

	/**
	 * Splits str into slen-character pieces stored under keys index_0, index_1, and so on, with
	 * one final key holding the remainder. For example, "abcdefg" with slen 3 gives "abc", "def",
	 * "g", and "abcdef" gives "abc", "def", "". An slen of 0 throws ArithmeticException from the
	 * division.
	 */
	public static String strcut( final String str, final int slen )
	{
		final int len = str.length();
		int itemnum = 0;

		final int loopnum = len / slen;
		final JSONObject params = new JSONObject();

		int ii;
		for ( ii = 0; ii < loopnum; ii++ )
		{
			final String substr = str.substring( ii * slen, ( ii + 1 ) * slen );
			try
			{
				params.put( "index_" + itemnum++, substr );
			} catch ( final JSONException e )
			{
				e.printStackTrace();
			}
		}

		try
		{
			params.put( "index_" + itemnum++, str.substring( ii * slen, len ) );
		} catch ( final JSONException e )
		{
			e.printStackTrace();
		}

		return ( params.toString() );
	}

	/**
	 * Created on first use and bound to the main looper, so posted runnables always run on the UI
	 * thread.
	 */
	public Handler getHandler()
	{
		if ( this.mHandler == null )
		{
			this.mHandler = new Handler( this.getMainLooper() );
		}
		return ( this.mHandler );
	}

	/**
	 * Returns the entries of an asset directory as a JSON object keyed index_0 to index_n-1.
	 */
	public static String getFileList( final String directory )
	{
		AssetManager am = mNowApplication.mCurrentActivity.getResources().getAssets();

		String[] arry = null;
		try
		{
			arry = am.list( directory );
		} catch ( IOException e )
		{
			e.printStackTrace();
		}

		JSONObject params = new JSONObject();
		for ( int i = 0; i < arry.length; i++ )
		{
			try
			{
				params.put( "index_" + i, arry[ i ] );
			} catch ( JSONException e )
			{
				e.printStackTrace();
			}
		}

		return ( params.toString() );
	}

	public static native void changeSelfPermission( final boolean isGranted, final String name );

	private static boolean isNoahPassConnected = false;

	public static void setNoahPassConnected( boolean bState )
	{
		isNoahPassConnected = bState;
	}

	public static boolean isNoahPassConnected()
	{
		return ( isNoahPassConnected );
	}

	public static native void reloadWebViewDialog();

	public static native void setNoahBannerOpenFlag();

	public static native void setNoahBannerCloseFlag();

	public static native void saveImageError();

	public static native void saveImageSuccsess();

	public static native void twitterConnectError();

	public static native void twitterSendError();

	public static native void twitterSendComplete();

	public static native void noahOfferViewCreateFailed();

	public static void setSmartBeatUserID( final String userid )
	{
	}

	public static void setSmartBeatCustomInfo( final String status, final String app )
	{
	}

	/**
	 * Window flags are changed on the main thread. If no activity is registered when the runnable
	 * runs, nothing happens.
	 */
	public static void setKeepScreenOn()
	{
		mNowApplication.getHandler().post( new Runnable()
		{
			@Override
			public void run()
			{
				final Activity activity = getCurrentActivity();
				if ( activity == null )
					return;
				activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			}
		} );
	}

	public static void setKeepScreenOff()
	{
		mNowApplication.getHandler().post( new Runnable()
		{
			@Override
			public void run()
			{
				final Activity activity = getCurrentActivity();
				if ( activity == null )
					return;
				activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			}
		} );
	}

	/**
	 * Rebuilds the PendingIntent for the same key. PendingIntent matching ignores extras, so the
	 * null message still matches the alarm set by reserveNotification. The method cancels that
	 * alarm and then clears any notification already shown under the key.
	 */
	public static void cancelNotification( final int key )
	{
		Log( Log.DEBUG, "jni cancel notification " + key );

		// アラーム取り消し
		final AlarmManager alarmManager = ( AlarmManager ) getCurrentActivity().getSystemService( ALARM_SERVICE );
		alarmManager.cancel( getNotificationIntent( key, null ) );

		// 通知消去
		final NotificationManager notificationManager = ( NotificationManager ) getCurrentActivity().getSystemService( NOTIFICATION_SERVICE );
		notificationManager.cancel( key );
	}

	/**
	 * Using the key as the request code gives each key its own PendingIntent. FLAG_UPDATE_CURRENT
	 * replaces the extras of an existing one, so rescheduling a key updates its message. The title
	 * is a fixed string.
	 */
	public static PendingIntent getNotificationIntent( final int key, final String message )
	{
		final Intent intent = new Intent( getCurrentActivity().getApplicationContext(), CCTSLNotificationReceiver.class );
		intent.putExtra( "key", key );
		intent.putExtra( "message", message );
		intent.putExtra( "title", "くまぱら" );
		return ( PendingIntent.getBroadcast( getCurrentActivity().getApplicationContext(), key, intent, PendingIntent.FLAG_UPDATE_CURRENT ) );
	}

	/**
	 * The trigger time is the current time plus second, so 3600 fires one hour later. Setting an
	 * alarm for a matching PendingIntent replaces the earlier alarm for that key. RTC_WAKEUP wakes
	 * the device when it fires.
	 */
	public static void reserveNotification( final int key, final int second, final String message )
	{
		Log( Log.DEBUG, "jni reserve notification " + key );

		// 指定秒後に通知を発行する
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( System.currentTimeMillis() );
		calendar.add( Calendar.SECOND, second );

		final AlarmManager alarmManager = ( AlarmManager ) getCurrentActivity().getSystemService( ALARM_SERVICE );
		alarmManager.set( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), getNotificationIntent( key, message ) );
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mNowApplication = this;
	}
}
