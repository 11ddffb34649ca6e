package com.qualetor.chercheunpro.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.qualetor.chercheunpro.R;

public class MSFunctions {

    /**
     * Opens a mail to the bug address, carrying what is needed to follow the report up: version,
     * device, Android version, push endpoint and token (null until push registration is done).
     */
    public static void mailForBug(Activity activity, String version, String appName, String snsEndpoint, String token) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", activity.getString(R.string.mailBug), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.mailBugSubject, appName, version));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.mailBugBody, version,
                Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE, snsEndpoint, token));
        activity.startActivity(intent);
    }
}
