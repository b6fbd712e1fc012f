/*
 * Shows a scheduled reminder as a status-bar notification when an alarm built by
 * CCTSLProjectApplication.getNotificationIntent fires. onReceive first asks isActive whether the
 * app is in the foreground on an unlocked screen, and if so shows nothing. Otherwise it reads the
 * "key", "message" and "title" extras. It posts a notification under the id "key", and tapping it
 * brings the Kumapara activity to the front. Because the id is the key, a later alarm with the
 * same key replaces the shown notification, and CCTSLProjectApplication.cancelNotification(key)
 * removes it.
 */
package com.elrario.lib;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zaldarix.kumapara.Kumapara;
import com.square_enix.android_googleplay.kumapara.R;

import java.util.List;

public class CCTSLNotificationReceiver extends BroadcastReceiver
{
	/**
	 * Looks for a running process whose name equals this package and whose importance is
	 * IMPORTANCE_FOREGROUND. For that process it returns true only when the keyguard is not in
	 * restricted input mode. A foreground app behind a lock screen therefore counts as inactive,
	 * so the notification is still shown.
	 */
	private boolean isActive(final Context context)
	{
		final KeyguardManager keyguard = ( KeyguardManager ) context.getSystemService( Context.KEYGUARD_SERVICE );

		final ActivityManager activityManager = ( ActivityManager ) context.getSystemService( Context.ACTIVITY_SERVICE );
		final List< ActivityManager.RunningAppProcessInfo > list = activityManager.getRunningAppProcesses();

		for ( final ActivityManager.RunningAppProcessInfo appProcessInfo : list )
		{
			if ( appProcessInfo.processName.equals( context.getPackageName() ) && appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND )
			{
				return ( !keyguard.inKeyguardRestrictedInputMode() );
			}
		}

		return ( false );
	}

	@Override
	public void onReceive( final Context context, final Intent intent )
	{

		if ( isActive( context ) == true )
		{
			return; //アプリが動いていたら通知いらない
		}

		// An alarm without a "key" extra falls back to id 0.
		final int key = intent.getIntExtra( "key", 0 );
		final String message = intent.getStringExtra( "message" );
		final String title = intent.getStringExtra( "title" );
		final String action = intent.getAction();

		// An empty or missing message or title drops the alarm silently. The intent that
		// cancelNotification builds carries a null message, but it is used only to match and
		// cancel the alarm, never delivered.
		if ( message == null || message.isEmpty() == true )
		{
			return;
		}

		if ( title == null || title.isEmpty() == true )
		{
			return;
		}

		CCTSLProjectApplication.Log( Log.INFO, "notification", "onReceive() " + key + " message[" + message + "]title[" + title + "]:action:[" + action + "]" );

		// 起動インテントを作成
		final Intent notificationIntent = new Intent( context, Kumapara.class );
		// REORDER_TO_FRONT brings an existing Kumapara instance forward instead of stacking a new
		// copy on top of it.
		notificationIntent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one content
		// PendingIntent. That works because the launch intent carries no per-notification data.
		final PendingIntent contentIntent = PendingIntent.getActivity( context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );

		context.getSharedPreferences( "Cocos2dxPrefsFile", Context.MODE_PRIVATE );

		final NotificationCompat.Builder builder = new NotificationCompat.Builder( context );
		builder.setSmallIcon( R.drawable.icon_02 );
		builder.setTicker( message );
		builder.setContentTitle( title );
		builder.setContentText( message );
		builder.setContentIntent( contentIntent );
		// Auto-cancel removes the notification once the user taps it.
		builder.setAutoCancel( true );
		builder.setWhen( System.currentTimeMillis() );
		builder.setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS );

		// 通知を発行
		final NotificationManager manager = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );
		final Notification notification = builder.build();
		manager.notify( key, notification );
	}
}
