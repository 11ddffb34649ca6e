/*
 * Tests the push side of the app. This covers registration with the messaging service and SNS, the
 * bug mail that carries the resulting endpoint and token, and which incoming pushes become
 * notifications. Pushes are sent as broadcasts, and the main looper is drained so the receivers
 * have run before each check.
 */
package com.qualetor.chercheunpro;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.qualetor.chercheunpro.activity.AProposActivity;
import com.qualetor.chercheunpro.activity.ChargementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubs.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    @Test
    public void registrationKeepsEndpointAndTokenForTheBugMail() throws Exception {
        AppDelegate app = AppDelegate.instance();
        // Registration runs in the background, so the test polls until the endpoint is set.
        String endpoint = AppHost.waitFor(app::getAmazonSNSEndpoint);
        // Registering again with the same project number must give the token that the app stored.
        String token = GoogleCloudMessaging.getInstance(app).register(app.getString(R.string.project_number));
        assertEquals(token, app.getAmazonToken());
        // The endpoint must have the form of an SNS endpoint ARN under the app's GCM platform
        // application.
        assertTrue(endpoint, endpoint.startsWith("arn:aws:sns:eu-west-1:000000000000:endpoint/GCM/chercheunpro/"));
        // The topic subscription can only be seen through the "PUSH" log. The test waits for a
        // line whose subscription ARN starts with the "all" topic.
        AppHost.waitFor(() -> ShadowLog.getLogsForTag("PUSH").stream()
                .anyMatch(log -> log.msg.contains("SubscriptionArn: " + app.getString(R.string.sns_topic_all) + ":")));

        Activity about = Robolectric.buildActivity(AProposActivity.class).setup().get();
        about.findViewById(R.id.bugBtn).performClick();
        Intent mail = started(about);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(app.getString(R.string.mailBug), mail.getData().getSchemeSpecificPart());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body must carry version 1.2 together with the exact endpoint and token, because
        // these are what let a report be followed up.
        assertTrue(body, body.contains("Version : 1.2") && body.contains(endpoint) && body.contains(token));
    }

    @Test
    public void onlyAPushWithAnAlertAndNoNidIsNotified() {
        Application app = RuntimeEnvironment.getApplication();
        // Neither a push that names a professional (nid 12) nor a push with no message may post
        // anything.
        push(app, "{\"alert\":\"Fiche mise à jour\",\"nid\":12}");
        push(app, null);
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());

        // Nid 0 with an alert posts exactly one notification, and its text is the alert.
        push(app, "{\"alert\":\"Nouveaux professionnels près de chez vous\",\"nid\":0}");
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Nouveaux professionnels près de chez vous", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // A tap reopens the loading screen with the alert text in the "PUSH" extra.
        assertEquals(ChargementActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Nouveaux professionnels près de chez vous", tap.getStringExtra("PUSH"));
    }

    /** A GCM push as Android hands it to the receivers that the manifest registers for it. */
    private static void push(Application app, String message) {
        // The action and category match what GCM delivers. The "from" extra is the sender id that
        // the app registered with.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("from", app.getString(R.string.project_number));
        if (message != null)
            intent.putExtra("message", message);
        app.sendBroadcast(intent);
        // sendBroadcast only queues the delivery; idling the main looper runs the receivers before
        // push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
