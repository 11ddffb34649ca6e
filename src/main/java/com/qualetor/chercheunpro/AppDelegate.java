/*
 * Application subclass that holds process-wide state for the app: a static instance set in
 * onCreate, a shared Location, the SNS client with the push token and endpoint, a lazily made
 * analytics Tracker, a lazily made BaseDAO and a list of activities to close together. onCreate
 * runs its steps in order: it stores the instance, sets the location to 0,0, builds the SNS
 * client, then starts a background task. That task registers with GCM and SNS and reads both the
 * instance and the static client. Other classes reach this state through instance(), which returns
 * null until onCreate has run.
 */
package com.qualetor.chercheunpro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.qualetor.chercheunpro.bdd.dao.BaseDAO;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Delegate de l'applications
 * Singlet class
 * Manager GPS, Amazon, Google Analytics, SQLITE
 */

public class AppDelegate extends Application{

    private Typeface TF_REGULAR;
    /**
     * Assigned in onCreate; instance() returns it, so it is null for any caller that runs before
     * the Application is created.
     */
    private static AppDelegate _instance;

    /**
     * Created in onCreate at 0,0; updateMyLoc changes this same object, so a caller holding the
     * reference from getMyLoc sees later updates.
     */
    private Location myLoc;


    //Pour Amazon
    private CognitoCachingCredentialsProvider credentialsProvider;
    private BasicAWSCredentials awsCreds;
    /**
     * Static so the static registerInBackground task can use it; assigned in initializeAmazon,
     * which onCreate runs before starting that task.
     */
    private static AmazonSNSClient amazonSNSClient;
    /**
     * Written from the background registration thread; null until registration gets an endpoint
     * back, and stays null if registration throws.
     */
    private String amazonSNSEndPoint;
    /**
     * Holds the GCM registration id once gcm.register returns; null before that or after a failed
     * registration.
     */
    private String amazonToken;

    //Pour la gestion du back session
    private ArrayList<Activity> storedActivities = new ArrayList<>();

    //Google analytics
    private Tracker mTracker;

    //Multidex
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so classes in secondary dex
        // files can be loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    //Gestion de la db
    private BaseDAO baseDAO;
    //Version de l'application
    private static String APP_VERSION;

    /**
     * Requires onCreate to have run, since myLoc is null before then.
     */
    public void updateMyLoc(double lat, double lon){
        myLoc.setLatitude(lat);
        myLoc.setLongitude(lon);
    }

    public Location getMyLoc() {
        return myLoc;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Set first so that code started later, such as the registration task calling instance(),
        // finds a non-null delegate.
        _instance = this;

        //Init personnalisé pour cette APP
        myLoc = new Location("");
        // Stays at latitude 0 and longitude 0 until updateMyLoc is called.
        myLoc.setLatitude(0.0); myLoc.setLongitude(0.0);

        //Amazon
        initializeAmazon();

        //Enregistrement push notification
        registerInBackground(this);

        //RecuperationdeVersion
        try {
            // Reads versionName from this package's own PackageInfo; the catch sets a fixed
            // fallback string instead.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            APP_VERSION = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            APP_VERSION = "1.2";
        }

    }


    //Amazon
    public AmazonSNSClient getAmazonClientSNS(){return amazonSNSClient;}
    /**
     * These getters return whatever the background registration has stored so far, so each can be
     * null early in the process.
     */
    public String getAmazonSNSEndpoint(){return amazonSNSEndPoint;}
    public AWSCredentials getAmazonBasicCredential(){return awsCreds;}
    public String getAmazonToken(){return amazonToken;}

    //Initialisation Amazon
    public void initializeAmazon() {
        credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                getString(R.string.amazon_identity_pool), // Identity Pool ID
                Regions.EU_WEST_1 // Region
        );
        // The SNS client is built from an access key pair read from string resources; no region is
        // set here, and the registration task sets one before its first call.
        awsCreds = new BasicAWSCredentials(getString(R.string.aws_access_key),
                getString(R.string.aws_secret_key));

        amazonSNSClient = new AmazonSNSClient(awsCreds);
    }

    /**
     * Fonction d'enregistrement Google Push Notification
     * Une fois le token fourni par google on procede à l'inscription sur amamzon
     *
     * @param context
     */
    public static void registerInBackground(final Context context) {

        // Runs off the main thread because gcm.register and the SNS client calls block on the
        // network.
        new AsyncTask<Void, Void, String>() {

            protected String doInBackground(Void... params) {
                String msg = "";
                try {

                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    // The token is requested for the project number held in resources and stored
                    // on the delegate before the SNS call, so it is kept even if the SNS step
                    // fails.
                    String regid = gcm.register(context.getString(R.string.project_number));

                    //Stockage du token pour une utilisation future
                    AppDelegate.instance().amazonToken = regid;

                    //AMAZON SNS
                    CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
                    platformEndpointRequest.setToken(regid);
                    platformEndpointRequest
                            .setPlatformApplicationArn(context.getString(R.string.sns_platform_application_arn));
                    // Sets the region on the shared client before the request, so every later call
                    // on this client also goes to that region.
                    amazonSNSClient.setRegion(Region.getRegion(Regions.EU_WEST_1));

                    //Inscription sur AMazon
                    CreatePlatformEndpointResult result = amazonSNSClient.createPlatformEndpoint(platformEndpointRequest);

                    // The endpoint ARN from SNS identifies this device and is what the topic
                    // subscription uses.
                    String endpointArn = result.getEndpointArn();
                    Log.i("PUSH", "REG data on server: endpointArn=" + endpointArn);

                    //Sauvegarde du endpoint ARN (Donne par amazon)
                    AppDelegate.instance().amazonSNSEndPoint = endpointArn;

                    // Subscribes the new endpoint to the topic named in resources; protocol
                    // "application" is the SNS protocol for mobile push endpoints.
                    SubscribeRequest subscriptionAll = new SubscribeRequest();
                    subscriptionAll.setTopicArn(context.getString(R.string.sns_topic_all));
                    subscriptionAll.setEndpoint(AppDelegate.instance().amazonSNSEndPoint);
                    subscriptionAll.setProtocol("application");
                    SubscribeResult resulteAll = amazonSNSClient.subscribe(subscriptionAll);


                    Log.d("PUSH", "RESULT >> " + resulteAll);

                } catch (IOException ex) {

                    // An IOException from GCM or SNS ends the task before the endpoint or
                    // subscription is done, and its message becomes the returned string.
                    msg = "Error :" + ex.getMessage();
                } catch (RuntimeException e) {
                    // Une erreur d'enregistrement ne doit pas faire planter l'application
                    Log.e("PUSH", e.getMessage());
                }

                // Empty on success or on a RuntimeException; only the IOException path fills it.
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }


    //GOOGLE ANALYTICS
    synchronized public Tracker getDefaultTracker() {
        // Built on first call; the method is synchronized so concurrent first calls still create a
        // single Tracker.
        if (mTracker == null) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.analytics));
        }
        return mTracker;
    }


    public static AppDelegate instance() {
        return _instance;
    }
    /**
     * Finishes each stored activity and ignores any exception from one, so the rest still get
     * finished, then clears the list so finished activities are not kept or finished again.
     */
    public void closeAll()
    {
        for (Activity s : storedActivities){
            try{s.finish();}catch (Exception e){}
        }
        storedActivities.clear();
    }
    /**
     * Appends without checking, so storing the same activity twice lists it twice.
     */
    public void storeActivity(Activity toStore){storedActivities.add(toStore);}


    /**
     * Null until onCreate has read the package version.
     */
    public static String getAppVersion(){return APP_VERSION;}

    //Gestion de la bdd
    synchronized public BaseDAO getBaseDAO(){
        // Created once, under the synchronized lock; callers in this document call open() before
        // each query and close() after it.
        if (baseDAO == null)
            baseDAO = new BaseDAO(this);
        return baseDAO;
    }
}
