/*
 * Receives Firebase Cloud Messaging pushes. When a message carries a notification payload, it
 * posts a system notification that opens MainActivity and records the receipt in preferences.
 * Every message, with or without that payload, then sends a local broadcast with action
 * "firebaseMessaging" so in-process listeners can react. The static context field is refreshed on
 * each message and used for the preference write.
 */
package kr.co.evvavel.sf9.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kr.co.evvavel.sf9.MainActivity;
import kr.co.evvavel.sf9.R;
import kr.co.evvavel.sf9.utils.PreferenceManager;

public class FireBaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "FCM";

    /**
     * Application context shared statically. It is reassigned at the start of every
     * onMessageReceived and stays null until the first message arrives.
     */
    public static Context context;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) //FCM 메시지를 수신했을때
    {
        super.onMessageReceived(remoteMessage);
        context = getApplicationContext();
        // Data-only messages have no notification part, so they skip the notification and
        // preference steps and reach only the broadcast below.
        if (remoteMessage.getNotification() != null)
        {
            Log.d(TAG, "MESSAGE:" + remoteMessage.getNotification().getBody()); //getNotification으로 데이터 인식 가능
            String message = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();

            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes any activities above an existing MainActivity, so tapping the
            // notification returns to it instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The id "Channel ID" must match the channel created below, or the notification cannot
            // be shown on Android O and later.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this,"Channel ID")
                    .setSmallIcon(R.mipmap.ic_sf9_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from API 26; older versions skip this and use the
            // builder's sound directly.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "Channel ID", "Channel Name",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            // The notification id is always 0, so each new message replaces the previous
            // notification instead of adding another.
            notificationManager.notify(0, notificationBuilder.build());

            // Only the value 1 is ever written here, so the key just marks that at least one
            // notification message arrived.
            PreferenceManager.setInt(context,"onMessageReceived",1);
            Log.d("fcm","fcm_omr:"+PreferenceManager.getInt(this,"onMessageReceived"));

        }

        Log.d(TAG, "onMessageReceived:" + remoteMessage);
        // Receivers must register for this action string; the extra is a fixed text, not the
        // received message.
        Intent intent = new Intent("firebaseMessaging");
        intent.putExtra("Message","INCOME MESSAGE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


}
