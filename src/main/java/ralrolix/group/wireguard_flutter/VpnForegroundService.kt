/*
 * Runs the VPN's foreground notification and keeps it updated with upload speed, download speed
 * and connection time. A START intent sets the title and restores or sets the start time. It then
 * promotes the service to the foreground under notification id 101 and starts a loop on the main
 * looper. Each tick hands tunnel counter sampling (NotificationTask) to a single-thread
 * executor, then schedules the next tick one second later. DISCONNECT or onDestroy clears
 * isRunning and removes the pending tick, which ends the loop. showTimeNotification posts separate
 * alerts on their own channel, using text looked up by key in EventChannelHandler.texts.
 */
package ralrolix.group.wireguard_flutter

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import app.tunnel.stats.ContextCleanupTask
import app.tunnel.stats.NotificationTask
import app.tunnel.stats.TunnelService
import vpn.EventChannelHandler
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class VpnForegroundService : Service() {

    /**
     * Gates the stats loop: a tick that finds it false neither samples nor reschedules. START
     * resets the start time only while it is false.
     * UiTask drops the text of a tick that was already under way when it turned false.
     */
    @Volatile @JvmField var isRunning = false
    @JvmField val handler = Handler(Looper.getMainLooper())

    private val updateIntervalMs = 1000L
    @JvmField var startTime: Long = 0L

    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()

    private val statsExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val statsUpdater = object : Runnable {
        override fun run() {
            if (!isRunning) return

            // statsExecutor is single-threaded, so ticks run one at a time and in order; the tick
            // body is NotificationTask's default mode, which samples the tunnel counters.
            statsExecutor.execute(NotificationTask(this@VpnForegroundService, 3))

            // Rescheduled without waiting for the executor, so ticks stay about one second apart.
            handler.postDelayed(this, updateIntervalMs)
        }
    }

    private val iconRes: Int by lazy { applicationInfo.icon }

    /**
     * Baselines from the previous tick; lastSampleTime 0 means no sample has been taken yet.
     */
    @JvmField var lastRx = 0L
    @JvmField var lastTx = 0L
    @JvmField var lastSampleTime = 0L

    private var vpnDisplayName: String = "WireGuard VPN"

    /** True while a free-time countdown runs; NotificationTask mode 1 ends it once. */
    @JvmField var freeTimerActive = false

    override fun onCreate() {
        super.onCreate()
        // Channels exist from Android O on; low importance keeps the ongoing notification from
        // making sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "vpn_foreground_channel",
                "WireGuard VPN",
                NotificationManager.IMPORTANCE_LOW
            )
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "DISCONNECT" -> {
                // Stops the loop before ContextCleanupTask is queued on executor; the service
                // itself is not stopped here.
                isRunning = false
                handler.removeCallbacks(statsUpdater)
                executor.execute(ContextCleanupTask(this, applicationContext))
                return START_NOT_STICKY
            }

            "START" -> {
                val nameFromIntent = intent?.getStringExtra("vpnDisplayName")
                if (nameFromIntent != null) {
                    vpnDisplayName = nameFromIntent
                }

                // Runs only on a fresh start: a repeated START while the loop runs keeps the start
                // time and only updates the title.
                // The free-time countdown runs while the app has given a free-time end.
                freeTimerActive = TunnelService.freeTimeEnd > 0L
                if (!isRunning) {

                    val notificationManager = getSystemService(NotificationManager::class.java)
                    notificationManager?.cancel(102)
                    notificationManager?.cancel(103)

                    val prefs = getSharedPreferences("WireGuardStats", MODE_PRIVATE)
                    val restoredStart = prefs.getLong("connectionStartTime", 0L)
                    // A saved connectionStartTime above 0 lets the timer continue from that
                    // moment; otherwise it counts from now.
                    startTime = if (restoredStart > 0L) restoredStart else System.currentTimeMillis()
                }

                // Read before isRunning is set below. The first START therefore shows "VPN is
                // running", and a later START shows zeroed stats until the next tick.
                val initialText =
                    if (isRunning) "\u2191 0.0 KB/s | \u2193 0.0 KB/s | 00:00:00"
                    else "VPN is running"

                val notification = buildNotification(initialText)

                // From Android Q on, the foreground service type is passed along with the start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ServiceCompat.startForeground(
                        this,
                        101,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                    )
                } else {
                    startForeground(101, notification)
                }

                isRunning = true
                // Removing first keeps a single loop even when START arrives again.
                handler.removeCallbacks(statsUpdater)
                handler.post(statsUpdater)

                return START_NOT_STICKY
            }

            else -> {
                // Any other action, including a null intent, stops the service only if it is not
                // running.
                if (!isRunning) stopSelf()
                return START_NOT_STICKY
            }
        }
    }

    override fun onDestroy() {
        isRunning = false
        // A tick under way may still post the free-time end or warning; both find this false.
        freeTimerActive = false
        handler.removeCallbacks(statsUpdater)
        // Shutdown lets queued tasks finish but accepts no new ones.
        executor.shutdown()
        statsExecutor.shutdown()

        stopForeground(STOP_FOREGROUND_REMOVE)
        getSystemService(NotificationManager::class.java)?.apply {
            cancel(101)
            cancel(102)
        }
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Tapping opens the app's launch activity when one exists. The Disconnect action sends
     * DISCONNECT back to this service.
     */
    fun buildNotification(text: String): Notification {
        val pkg = packageManager.getLaunchIntentForPackage(packageName)
        val launch = if (pkg != null) {
            PendingIntent.getActivity(
                this,
                0,
                pkg,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else null

        // Request codes 0, 1 and 2 differ across the PendingIntents here so that each one stays
        // separate. FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        val disconnectIntent = PendingIntent.getService(
            this,
            1,
            Intent(this, VpnForegroundService::class.java)
                .setAction("DISCONNECT"),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        return NotificationCompat.Builder(this, "vpn_foreground_channel").apply {
            setContentTitle(vpnDisplayName)
            setContentText(text)
            setSmallIcon(iconRes)
            setContentIntent(launch)
            addAction(android.R.drawable.ic_menu_close_clear_cancel, "Disconnect", disconnectIntent)
            setOngoing(true)
            setOnlyAlertOnce(true)
            setShowWhen(false)
        }.build()
    }

    fun showTimeNotification(
        id: Int,
        titleKey: String,
        titleFallback: String,
        bodyKey: String,
        bodyFallback: String,
        remainingSeconds: Long
    ) {
        val notificationManager = getSystemService(NotificationManager::class.java) ?: return

        // Recreated on each call; for a channel that already exists, the platform updates only its
        // name and description and keeps its vibration settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "vpn_free_time",
                "WireGuard VPN",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                vibrationPattern = longArrayOf(0, 350, 160, 350)
                description = "Alerts when the free time limit is reached"
                enableVibration(true)
            }
            notificationManager.createNotificationChannel(channel)
        }

        val texts =
            EventChannelHandler.texts
        val pkg = packageManager.getLaunchIntentForPackage(packageName)
        val launch = if (pkg != null) {
            PendingIntent.getActivity(
                this,
                2,
                pkg,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else null

        val title = texts[titleKey] ?: titleFallback
        val body = texts[bodyKey] ?: bodyFallback

        // Rounded to whole minutes from one minute on, plain seconds below that
        val timeText = if (remainingSeconds >= 60L) {
            "${(remainingSeconds + 30) / 60} min"
        } else "$remainingSeconds s"


        // E.g. 89 s gives "1 min", 90 s gives "2 min" through the +30 rounding, and 45 s gives "45
        // s". Every @time in the body is replaced.
        val message = body.replace("@time", timeText)
        val notification =
            NotificationCompat.Builder(this, "vpn_free_time").apply {

                setContentTitle(title)
                setContentText(message)
                setStyle(NotificationCompat.BigTextStyle().bigText(message))
                setSmallIcon(iconRes)
                setContentIntent(launch)
                setAutoCancel(true)
                setPriority(NotificationCompat.PRIORITY_HIGH)
            }.build()

        notificationManager.notify(id, notification)
    }

    companion object {
        /**
         * Under an hour it gives minutes and seconds, e.g. 125 gives "02:05". From an hour on,
         * hours are unpadded, e.g. 3725 gives "1:02:05". Locale.ROOT keeps the digits ASCII.
         */
        @JvmStatic fun formatTime(seconds: Long): String = when {
            seconds < 3600 -> "%02d:%02d".format(Locale.ROOT, seconds / 60, seconds % 60)
            else -> "%d:%02d:%02d".format(
                Locale.ROOT, seconds / 3600, (seconds / 60) % 60, seconds % 60
            )
        }
    }
}
