/*
 * Handles incoming push messages carrying a "com.nifty.Data" entry by parsing that entry as a JSON
 * object and reading each of its values as a string. Messages without the entry, or with malformed
 * JSON, produce no action.
 */
package com.elrario.lib;

import android.os.Bundle;

import com.nifty.cloud.mb.core.NCMBGcmListenerService;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomGcmListenerService extends NCMBGcmListenerService
{
	@Override
	public void onMessageReceived( String from, Bundle data )
	{
		if ( data.containsKey( "com.nifty.Data" ) )
		{
			try
			{
				JSONObject json = new JSONObject( data.getString( "com.nifty.Data" ) );
				Iterator< String > it = json.keys();
				while ( it.hasNext() )
				{
					String key = it.next();
					json.getString( key );
				}
			} catch ( JSONException e )
			{
			}
		}
	}
}
