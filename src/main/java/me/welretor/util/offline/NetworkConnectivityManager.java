/*
 * Watches connectivity broadcasts and passes each change on to registered Handlers. startListening
 * registers the receiver once. Each broadcast sets mState to CONNECTED or NOT_CONNECTED and sends
 * every handler the message code it registered with. registerHandler does not start listening by
 * itself, and removing the last handler unregisters the receiver and resets the state to UNKNOWN.
 * When connected and any handler waits with CacheBoundService.HANDLER_KEY, the sync service is
 * started before the handlers are told.
 */
package me.welretor.util.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;

public class NetworkConnectivityManager
{
	public enum State
	{
		UNKNOWN, CONNECTED, NOT_CONNECTED
	}

	private Context mContext;
	/**
	 * Maps each handler to the message what code it receives; registering the same handler again
	 * replaces its code.
	 */
	private Map<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
	private State mState = State.UNKNOWN;
	private boolean mListening;
	private ConnectivityBroadCastListner mReceiver = new ConnectivityBroadCastListner();

	private class ConnectivityBroadCastListner extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts that arrive after stopListening are ignored through mListening.
			if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION) && mListening)
			{
				if (isOnline(context))
				{
					mState = State.CONNECTED;
				}
				else
				{
					mState = State.NOT_CONNECTED;
				}

				// A registered CacheBoundService.HANDLER_KEY means someone waits on lead syncing,
				// so the sync service is started as soon as the network returns.
				if (mState == State.CONNECTED && mHandlers.containsValue(CacheBoundService.HANDLER_KEY))
				{
					startLeadsService();
				}
				for (Handler handler : mHandlers.keySet())
				{
					// Message.obtain sets the handler as the target, so each handler gets only its
					// own code.
					Message message = Message.obtain(handler, mHandlers.get(handler));
					handler.sendMessage(message);
				}
			}
		}
	}

	public boolean isOnline(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Online means an active network exists and reports connected; no active network counts as
		// offline.
		if (netInfo != null && netInfo.isConnected())
		{
			return true;
		}
		return false;
	}

	private void startLeadsService()
	{
		Intent intent = new Intent(WelreTorApplication.getInstance(), CacheBoundService.class);
		WelreTorApplication.getInstance().startService(intent);
	}

	public void registerHandler(Handler handler, int message)
	{
		mHandlers.put(handler, message);
	}

	public void unregisterHandler(Handler handler)
	{
		mHandlers.remove(handler);
		if (mHandlers.isEmpty())
		{
			stopListening();
		}
	}

	private synchronized void stopListening()
	{
		mContext.unregisterReceiver(mReceiver);
		// The context is dropped, so the next startListening must supply a new one.
		mContext = null;
		mListening = false;
		mState = State.UNKNOWN;
	}

	public synchronized void startListening(Context context)
	{
		// A second call while already listening is ignored and keeps the first context.
		if (!mListening)
		{
			mContext = context;
			// register to receive changes in network.
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(mReceiver, filter);
			mListening = true;
		}
	}

	public State getNetworkState()
	{
		return mState;
	}
}
