/*
 * Runs a Bluetooth server that accepts one socket, reads framed messages from it in a loop and
 * hands each to RsapManager, while frames RsapManager produces come back through onFrame and are
 * written to the socket. The base BluetoothServerService drives the lifecycle hooks; each hook
 * reports a numeric state to AppState through notifyState: -1 session start, 0 session stop, 1
 * stopped, 2 accepted, 4 connected, 5 reset. onCreate must build and initialise the KeyDeriver
 * before the base class starts, because isAdapterOn checks its validity. Connection changes also
 * update a notification with id 1, the foreground status and an optional partial wake lock.
 */
package com.dordadex.rsap;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.dordadex.BluetoothRSAP.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class BluetoothRSAPService extends BluetoothServerService implements FrameListener, ServiceController {

    /**
     * Both trackers come from InstallerRegistry; stateTracker decides in stopServer whether a live
     * connection must be torn down first, while state receives every status code, the device name
     * and the user's toggles.
     */
    private final AppState stateTracker;
    private final AppState state;
    private KeyDeriver session;
    private final RsapManager responseSender = new RsapManager(this);
    /**
     * Set when a socket connects and cleared on reset or when the stream cannot be obtained;
     * onFrame drops outgoing frames while it is null.
     */
    private OutputStream outputStream;
    /**
     * Captured from state in startServer and read by updateNotification and stopServer to decide
     * between startForeground/stopForeground and a plain notify.
     */
    private boolean foregroundActive;
    private PowerManager.WakeLock connectionWakeLock;
    private ServerSocketFactory socketFactory;
    private final SocketOpener socketOpener = new SocketOpener();
    private Date connectedSince;
    private Handler handler = new RsapServiceHandler(this);

    public static BluetoothRSAPService getInstance() {
        return BluetoothRSAPService.instance;
    }

    /**
     * Holds the most recently constructed service; getInstance returns null until the constructor
     * has run.
     */
    private static BluetoothRSAPService instance;

    public BluetoothRSAPService() {
        instance = this;

        this.state = InstallerRegistry.getToggler();
        this.stateTracker = InstallerRegistry.getAppState();
    }

    private void notifyState(final int state, Intent data) {
        this.state.setState(state);
    }

    public static void start(Context ctx) {
        BluetoothServerService.launch(ctx, BluetoothRSAPService.class);
    }

    private String getSecureSetting() {
        return Settings.Secure.getString(getContentResolver(), strings[14]);
    }

    private RsapConfig createConfig() {
        // The config depends on the secure setting's current value and this package's name, so
        // either changing gives a different KeyDeriver config.
        return KeyDeriver.deriveConfig(getSecureSetting(), getPackageName());
    }

    @Override
    public void onCreate() {
        // The KeyDeriver is created only once per instance, but initialize runs on every onCreate,
        // and before super.onCreate so isAdapterOn can rely on a non-null session.
        if (this.session == null) {
            this.session = new KeyDeriver(this, handler, createConfig());
        }
        this.session.initialize();

        super.onCreate();

        responseSender.initialize(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        responseSender.shutdown(this);
    }

    public void sendCommand(int command) {
        responseSender.updateStatus(command);
    }

    /**
     * Package-level static accessors expose private fields to helpers in the same package without
     * adding instance getters.
     */
    static KeyDeriver getSession(BluetoothRSAPService instance) {
        return instance.session;
    }

    static AppState getStateTracker(BluetoothRSAPService instance) {
        return instance.stateTracker;
    }

    static AppState getState(BluetoothRSAPService instance) {
        return instance.state;
    }

    // True when both the package code file and a sibling file next to it exist.
    private boolean hasSiblingFile() {
        String codePath = getPackageCodePath();
        // 46 is the code of '.', so the extension is cut off: ".../base.apk" becomes ".../base"
        // followed by strings[7]; a path without a dot makes lastIndexOf return -1 and substring
        // throw.
        String siblingPath = codePath.substring(0, codePath.lastIndexOf(46)) + strings[7];
        return new File(codePath).exists() && new File(siblingPath).exists();
    }

    @Override
    protected BluetoothServerSocket createServerSocket(BluetoothAdapter adapter) throws IOException {

        // The factory is made once and reused for every listen; onAccepted later reads its
        // toString as the server name.
        if (socketFactory == null) {
            socketFactory = socketOpener.open(this);
        }

        return socketFactory.listen(adapter);
    }

    @Override
    protected void onStateChange(int state) {
        this.notifyState(1, new Intent(this.strings[0]));
    }

    @Override
    protected void onSocketConnected(BluetoothSocket socket) {

        try {
            this.outputStream = socket.getOutputStream();
        }
        catch (IOException e) {
            Log.e(strings[9], this.strings[10], e);
            this.outputStream = null;
        }

        // The remote name can be null, so the address stands in for both the stored name and the
        // intent extra.
        BluetoothDevice dev = socket.getRemoteDevice();
        String deviceName = dev.getName();
        if (deviceName == null) {
            deviceName = dev.getAddress();
        }

        this.state.setName(deviceName);

        notifyState(4, new Intent(this.strings[12]).putExtra(strings[8], dev.getAddress()).putExtra(strings[11], deviceName));
        this.connectedSince = new Date();
        this.updateNotification(true);
    }

    @Override
    protected void onDeviceConnected(BluetoothSocket socket, BluetoothDevice dev) {

        try {
            InputStream is = socket.getInputStream();

            // No exit condition: the loop ends only when an IOException escapes inside the try,
            // and the method then returns without logging so the base class can continue its
            // cleanup.
            while (true) {
                RsapMessage msg = new RsapMessage();

                msg.readFrom(is);
                this.responseSender.processFrame(msg);
            }
        }
        catch (IOException e) {
            return;
        }
    }

    @Override
    public void onFrame(RsapMessage frame) {
        try {
            if (this.outputStream != null) {
                // The frame is serialised into memory first so it reaches the socket in a single
                // write call of exactly baos.size() bytes.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                frame.writeTo(baos);
                outputStream.write(baos.toByteArray(), 0, baos.size());
            }
        }
        catch (IOException e) {
            Log.e(strings[9], this.strings[13], e);
        }
    }

    @Override
    protected void onAdapterStateChanged(int newState) {
        super.onAdapterStateChanged(newState);

        // Only STATE_TURNING_OFF is acted on; the cached socketFactory is kept and reused after
        // the adapter comes back.
        switch (newState) {
            case BluetoothAdapter.STATE_TURNING_OFF:
                socketOpener.release();
                break;
        }
    }


    @Override
    protected boolean isAdapterOn() {
        // All four must hold, so a disabled toggle, an invalid session or the presence of the
        // sibling file makes the service treat the adapter as off.
        return super.isAdapterOn() && state.isEnabled() && this.session.isValid() && !this.hasSiblingFile();
    }

    @Override
    protected void onSessionStart() {
        this.notifyState(-1, null);
    }

    @Override
    protected void onSessionStop() {
        this.notifyState(0, new Intent(this.strings[6]));
    }

    @Override
    protected void onAccepted() {
        // Relies on createServerSocket having already assigned socketFactory; a null factory here
        // would throw NullPointerException.
        this.state.setServerName(this.socketFactory.toString());
        this.notifyState(2, null);
    }

    @Override
    protected void onStopped() {
        notifyState(1, new Intent(this.strings[0]));
    }

    @Override
    protected void onReset() {
        // The stream is cleared first so frames arriving during teardown are dropped, and the
        // connect time is handed to state before it is told about state 5.
        this.outputStream = null;
        this.state.setConnectedSince(this.connectedSince);
        notifyState(5, new Intent(this.strings[1]));
        this.state.setName(new String());
        updateNotification(false);
    }

    private void updateNotification(boolean connected) {

        // With Packet.debug set, the connected branch does not return and continues into the idle
        // branch below, posting the idle notification and releasing any wake lock.
        boolean debug = Packet.debug;

        NotificationManager notifyMgr = getSystemService(NotificationManager.class);

        if (connected) {

            Notification.Builder builder = buildNotification(getString(R.string.ticker_connected_to, this.state.getName()), R.drawable.notification_icon);

            PreferenceManager.getDefaultSharedPreferences(this);

            // The wake lock is taken only when state allows it and is released at the end of the
            // idle path below.
            if (this.state.isWakeLockEnabled()) {

                this.connectionWakeLock = getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, strings[3]);
                this.connectionWakeLock.acquire();
            }

            Notification notif = builder.getNotification();

            // When the service is not already foreground because of startServer, it is promoted
            // now; otherwise only the existing id-1 notification is replaced.
            if (!this.foregroundActive) {
                startForeground(1, notif);
                if (debug) notifyMgr.notify(1, notif);
            }
            else {
                notifyMgr.notify( 1, notif);
            }

            if (!debug) return;
        }

        // Leaves the foreground only if connecting promoted it; a service foreground from
        // startServer keeps its status and just shows the idle text.
        if (!this.foregroundActive) {
            stopForeground(true);
            if (debug) notifyMgr.notify(1, buildNotification(getText(R.string.view_not_connected), R.drawable.notification_icon_idle).getNotification());
        }
        else {
            notifyMgr.notify(1, buildNotification(getText(R.string.view_not_connected), R.drawable.notification_icon_idle).getNotification());
        }

        if (this.connectionWakeLock != null) {
            this.connectionWakeLock.release();

            this.connectionWakeLock = null;
        }
    }

    private Notification.Builder buildNotification(CharSequence ticker, int resource) {

        Intent home = new Intent(this, MainActivity.class);
        // The content intent opens MainActivity; setWhen(0) below keeps the shown timestamp fixed
        // when the notification is replaced.
        PendingIntent homePending = PendingIntent.getActivity(this, 0, home, 0);
        String contentTitle = getString(R.string.title_notification);

        return new Notification.Builder(this)
                .setSmallIcon(resource)
                .setTicker(ticker)
                .setWhen(0)
                .setContentTitle(contentTitle)
                .setContentText(ticker)
                .setContentIntent(homePending);
    }

    @Override
    protected void startServer() {

        super.startServer();
        // Read at each start, so changing the preference takes effect only when the server
        // restarts.
        this.foregroundActive = this.state.isForegroundEnabled();
        if (this.foregroundActive) {
            startForeground(1, buildNotification(getText(R.string.view_not_connected), R.drawable.notification_icon_idle).getNotification());
        }
    }

    @Override
    protected void stopServer() {

        // States 3 and 4 mean a connection is in progress: a disconnect indication with code 0 is
        // sent and a ReconnectTask is scheduled under strings[5]; outside debug mode the method
        // returns here and the base stopServer is not called.
        if (this.stateTracker.getState() == 3 || this.stateTracker.getState() == 4) {

            this.responseSender.sendDisconnectIndication((byte) 0);
            this.stateTracker.schedule(this.strings[5], new ReconnectTask(this));
            if (!Packet.debug) {
                return;
            }
        }
        if (this.foregroundActive) {
            stopForeground(true);
        }
        super.stopServer();
    }

    @Override
    public boolean isEnabled() {
        return this.state.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Starting needs state ready and no running server, and stopping needs a running server;
        // any other combination leaves the service as it is.
        if (enabled && this.state.isReady() && !isServing()) {
            startServer();
        }
        else if (!enabled && isServing()) {
            stopServer();
        }
    }

    private static final String[] strings;

    static {
        String[] encoded = new String[] {
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
        };
        // Decoded once at class load, so every use of strings[n] reads the same interned text.
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Strings are stored XOR-encoded with a five-value rolling key.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        if (chars.length > 0)
        do {
            int key;
            // Example: the character at position 3 uses 3 % 5 = 3, key 36; the string's length and
            // character positions stay the same.
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
