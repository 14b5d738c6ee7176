package audioeffect;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import message.MasterMessage;

/**
 * A service that holds an audio effect while the maker's other effect apps may run: it opens and
 * releases the effect, and takes their broadcasts (a master message, a refresh, a stop).
 */
public abstract class BaseEffectService extends Service {

    public static final String ACTION_MASTER_MESSAGE = "com.fenvaro.audioeffect.MASTER_MESSAGE";
    public static final String ACTION_REFRESH = "com.fenvaro.audioeffect.REFRESH";
    public static final String ACTION_STOP = "com.fenvaro.audioeffect.STOP";
    /** The name of a MasterMessage, with ACTION_MASTER_MESSAGE. */
    public static final String EXTRA_MESSAGE = "message";

    private boolean effectOpen;
    private Context clientContext;

    private final BroadcastReceiver effectClientReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_MASTER_MESSAGE.equals(action)) {
                try {
                    onReceiveMasterMessage(MasterMessage.valueOf(String.valueOf(intent.getStringExtra(EXTRA_MESSAGE))));
                } catch (IllegalArgumentException e) {
                    // a message this version does not know
                    e.printStackTrace();
                }
            } else if (ACTION_REFRESH.equals(action)) {
                onRefreshAudioEffect();
            } else if (ACTION_STOP.equals(action)) {
                otherEqStopService();
            }
        }
    };

    public abstract IBinder createBinder();

    public abstract void otherEqStopService();

    public abstract void onOpenSlaveAudioEffect(boolean isOpen, int openMode);

    public abstract void onReceiveMasterMessage(MasterMessage message);

    public abstract void onRefreshAudioEffect();

    public abstract void onReleaseSlaveAudioEffect();

    @Override
    public IBinder onBind(Intent intent) {
        return createBinder();
    }

    /**
     * Opens the effect when forced or when it is not open yet.
     */
    public void openSlaveAudioEffect(boolean force, int openMode) {
        if (force || !effectOpen) {
            effectOpen = true;
            onOpenSlaveAudioEffect(true, openMode);
        }
    }

    public void releaseSlaveAudioEffect() {
        effectOpen = false;
        onReleaseSlaveAudioEffect();
    }

    public void registerEffectClient(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_MASTER_MESSAGE);
        filter.addAction(ACTION_REFRESH);
        filter.addAction(ACTION_STOP);
        ContextCompat.registerReceiver(context, effectClientReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        clientContext = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clientContext != null) {
            clientContext.unregisterReceiver(effectClientReceiver);
            clientContext = null;
        }
    }
}
