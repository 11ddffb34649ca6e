package com.qualetor.chercheunpro;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.qualetor.chercheunpro.activity.ChargementActivity;
import com.qualetor.chercheunpro.constant.AmazonConstante.PushConstante;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifications
 */
public class IntentReceiver extends BroadcastReceiver {

    private static final String logTag = "PUSH";


    /**
     * Reception de la notifications
     * Création de la notification
     *
     * @param context
     * @param intent
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onReceive(Context context, Intent intent) {
        // Assumes the intent carries extras; keySet is read without a null check.
        Log.i(logTag, "Received intent: " + intent.toString());

        Bundle bundle = intent.getExtras();

        //Recuperation de la notificcation
        for (String key : bundle.keySet()) {

            Log.d(logTag, key + " => " + bundle.get(key));
        }

        //Gestion de la message descripyif
        String json = bundle.getString("message");



        // Only the "message" extra is parsed as JSON. Without it, nothing is shown.
        if(json!=null) {

            String alert = "";
            long nid =0l;

            // On malformed JSON, nid stays 0 and alert stays empty, so an empty notification is
            // still posted.
            try {
                JSONObject data = new JSONObject(json);
                data.optString(PushConstante.KEY_NODE_TYPE);
                nid = data.optLong(PushConstante.KEY_NID);
                alert = data.optString(PushConstante.KEY_ALERT);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Only pushes with no nid, or nid 0, raise a notification; any other nid is dropped
            // here.
            if (nid == 0l) {

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Vibration waits 500 ms, vibrates 700 ms, then pauses 500 ms. The red light
                // blinks 3 s on and 3 s off.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_push).setAutoCancel(true).setSound(alarmSound).setVibrate(new long[]{500, 700, 500}).setLights(Color.RED, 3000, 3000).setContentText(alert);

                Intent resultIntent = new Intent(context, ChargementActivity.class);//ChargementActivity
                resultIntent.putExtra("PUSH", alert);

                // The id is the time in milliseconds, so a newer push does not replace an older
                // notification.
                int mNotificationId = (int) new Date().getTime();

                // The id is also the request code, so each notification keeps its own
                // PendingIntent and message.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, mNotificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);

                // Gets an instance of the NotificationManager service
                NotificationManager mNotifyMgr =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Builds the notification and issues it.
                mNotifyMgr.notify(mNotificationId, mBuilder.build());

            }
        }

    }


}
