package privono.com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import privono.com.SosApplication;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Static implementation of network connectivity listener
 */
public final class NetworkConnectivityListener {
    //Log tag
    private final static String tag = NetworkConnectivityListener.class.getName();

    //hashmap of handlers for the listener to notify
    private HashMap<Handler, Integer> handlers = new HashMap<Handler, Integer>();

    //Connection state
    private State state;

    //Network info data
    private NetworkInfo networkInfo;

    //Singleton instance
    private static final NetworkConnectivityListener instance = new NetworkConnectivityListener();

    /**
     * Until updateState runs, isConnected is false and isWifi reads no network info.
     */
    private NetworkConnectivityListener() {
        state = State.UNKNOWN;
    }

    /******************
     * Static methods
     ******************/

    /**
     * singleton instance
     */
    public static NetworkConnectivityListener getInstance() {
        return instance;
    }

    /*******************
     * PUBLIC COMMANDS
     *******************/

    /**
     * helper method to let callers know if they are connected to the network
     */
    public boolean isConnected() {
        // UNKNOWN counts as not connected.
        return (state == State.CONNECTED);
    }

    /**
     * helper method to let callers know if they are connected to a wifi network
     */
    public boolean isWifi() {
        // Reflects the snapshot from the last updateState. It is null before the first update or
        // when no network is active.
        if (networkInfo != null)
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? true : false;

        return false;
    }

    /**
     * Refresh the state
     */
    public void refresh() {
        updateState();
    }

    /**
     * Update the connection state
     */
    public void updateState() {
        //Verify the connection
        state = State.NOT_CONNECTED;

        //get the connectivity manager from the application's context
        ConnectivityManager connMgr = (ConnectivityManager) SosApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        //Get the active network info
        networkInfo = connMgr.getActiveNetworkInfo();

        // No active network, or one not yet connected, leaves the state at NOT_CONNECTED.
        if (null != networkInfo) {
            if (networkInfo.isConnected()) {
                state = State.CONNECTED;
            }
        }

        Log.d(tag, "onReceive(): mNetworkInfo=" + networkInfo + " mState=" + state.toString());

        //notify the handlers to check the current state
        notifyHandlers();
    }

    /**
     * notify the registered handlers
     */
    private void notifyHandlers() {
        for (Iterator<Handler> it = handlers.keySet().iterator(); it.hasNext(); ) {
            Handler target = it.next();
            // The message's what is the Integer mapped to this handler; a null value would fail on
            // unboxing. Messages are queued, so handlers read the state after this returns.
            Message message = Message.obtain(target, handlers.get(target));
            target.sendMessage(message);
        }
    }

    /**
     * Connection state enum
     */
    public enum State {
        UNKNOWN,
        CONNECTED,
        NOT_CONNECTED
    }
}
