/*
 * Lists the professionals of one category located near the user's last known position. onCreate
 * reads the category extras and the position from AppDelegate, then either shows a location error
 * or starts CalculDistance. CalculDistance loads the category's professionals off the main thread,
 * keeps every location within DISTANCE_MAX and reduces them to at most ten distinct professionals.
 * The display methods switch among four mutually exclusive layouts: spinner, list, empty and
 * error. List rows mix professionals with extra entries for showing more and for reporting a
 * missing professional.
 */
package com.qualetor.chercheunpro.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.qualetor.chercheunpro.AppDelegate;
import com.qualetor.chercheunpro.R;
import com.qualetor.chercheunpro.adapter.ProAdapter;
import com.qualetor.chercheunpro.bdd.objet.Professionnel;
import com.qualetor.chercheunpro.bdd.objet.TypeListOther;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListingActivty extends AppCompatActivity {

    public static final String NID_CAT = "nid_cat";
    public static final String NOM_CAT = "nom_cat";
    public static final String NOM_PAPA_CAT = "nom_papa_cat";
    /**
     * Compared with Location.distanceTo, which returns metres, so this is a 10 km radius.
     */
    public static final double DISTANCE_MAX = 10000.0;
    private Button btnLeft;
    private long nidCat = 0;
    private String nomCat = "";
    private String nomPapaCat = "";
    private View emptyLayout;
    private View errorLayout;
    private View progressLayout;
    private View listLayout;
    private ListView listView;
    /**
     * Position read once in onCreate; both the distance task and the missing-professional email
     * use this copy.
     */
    private Location myLoc;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_activty);
        getSupportActionBar().hide();
        btnLeft = (Button) findViewById(R.id.btnLeftToolBar);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ListingActivty.this.onBackPressed();
            }
        });
        listLayout = findViewById(R.id.listLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        errorLayout = findViewById(R.id.errorLayout);
        progressLayout = findViewById(R.id.progressLayout);
        listView = (ListView) findViewById(R.id.listviewSecteurs);

        nidCat = getIntent().getLongExtra(ListingActivty.NID_CAT, 0);
        nomCat = getIntent().getStringExtra(ListingActivty.NOM_CAT);
        nomPapaCat = getIntent().getStringExtra(ListingActivty.NOM_PAPA_CAT);
        myLoc = AppDelegate.instance().getMyLoc();
        // Built once here and captured by the item listener below, so the missing-professional
        // email always reports the position read at creation.
        String localisation = "Latitude : " + myLoc.getLatitude() + " / Longitude : " + myLoc.getLongitude();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The adapter mixes Professionnel rows with TypeListOther rows: TYPE_VOIRPLUS
                // reloads the full list, any other type opens an email reporting a missing
                // professional.
                if (parent.getAdapter().getItem(position) instanceof Professionnel) {
                    Professionnel button = (Professionnel) parent.getAdapter().getItem(position);
                    Intent i = new Intent(ListingActivty.this, DetailActivity.class);
                    i.putExtra(DetailActivity.NID_PRO, button.getNid());
                    startActivity(i);
                } else {
                    TypeListOther button = (TypeListOther) parent.getAdapter().getItem(position);
                    if (button.type == TypeListOther.TYPE_VOIRPLUS) {

                        // Rerunning the task with true makes displayListPro show every kept result
                        // instead of only the first five.
                        new CalculDistance().execute(true);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SENDTO);
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.body_mail_absent, localisation, nomCat));

                        // The subject goes in the mailto query string while the body goes in
                        // EXTRA_TEXT; the recipient and subject come from resources.
                        String url = "mailto:" + getString(R.string.mailto_mail_absent) + "?subject=" + getString(R.string.subject_mail_absent);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
            }
        });

        // The error layout is only shown when no position is known, so tapping it sends the user
        // to the system location settings.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ListingActivty.this.startActivity(myIntent);
            }
        });

        ((TextView) findViewById(R.id.main_textview_title)).setText(Html.fromHtml(nomPapaCat));
        ((TextView) findViewById(R.id.souscategorie)).setText(Html.fromHtml(nomCat));


        // A coordinate of exactly zero counts as no position. If either latitude or longitude is
        // zero, no search runs and the error layout is shown.
        if (myLoc.getLatitude() != 0 && myLoc.getLongitude() != 0) {

            new CalculDistance().execute(false);
        } else {
            displayErrorLocation();
        }


    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the closing transition uses these slide animations instead of the
        // default.
        overridePendingTransition(R.animator.slide_from_top, R.animator.slide_to_bottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppDelegate.instance().getDefaultTracker().setScreenName(nomCat);
        AppDelegate.instance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sorts the list by Professionnel's natural ordering, then builds a raw list mixing
     * Professionnel and TypeListOther rows for ProAdapter. For example, eight results with all
     * false give five professionals, a show-more row and a missing-professional row. With all
     * true, or with five or fewer results, every professional is listed, followed only by the
     * missing-professional row.
     */
    private void displayListPro(ArrayList<Professionnel> professionnels, boolean all) {
        progressLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        ArrayList lisMini = new ArrayList();

        // Needed because the task hands over its results in HashMap iteration order, which is not
        // sorted.
        Collections.sort(professionnels);
        if (professionnels.size() > 5 && !all) {

            for (int i = 0; i < 5; i++) {
                lisMini.add(professionnels.get(i));
            }

            lisMini.add(new TypeListOther(TypeListOther.TYPE_VOIRPLUS));
            lisMini.add(new TypeListOther(TypeListOther.TYPE_ABSENT));
        } else {
            lisMini.addAll(professionnels);
            lisMini.add(new TypeListOther(TypeListOther.TYPE_ABSENT));
        }
        ProAdapter adapter = new ProAdapter(this, 0, lisMini);

        listView.setAdapter(adapter);

    }

    private void displaySpinner() {
        progressLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void displayEmpty() {
        progressLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void displayErrorLocation() {
        progressLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the distance filtering in the background. onPreExecute shows the spinner,
     * doInBackground fills professionnelsOK and returns NO_RESULT or RESULT, and onPostExecute
     * picks the layout on the main thread. The boolean parameter is kept in all and passed on to
     * displayListPro.
     */
    private class CalculDistance extends AsyncTask<Boolean, Void, Integer> {
        private final int NO_RESULT = 1;
        private final int RESULT = 2;
        ArrayList<Professionnel> professionnelsOK = new ArrayList<>();
        private boolean all = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            displaySpinner();
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            all = params[0];

            AppDelegate.instance().getBaseDAO().open();
            List<Professionnel> professionnel = AppDelegate.instance().getBaseDAO().selectGaragesByCat(nidCat);
            AppDelegate.instance().getBaseDAO().close();


            List<Professionnel> professionnelsProches = new ArrayList<Professionnel>();
            for (int i = 0; i < professionnel.size(); i++) {
                Log.d("TEST", "all pro >> " + professionnel.get(i).getName());
                Location userLoc = new Location("");
                // The principal location is stored as "latitude,longitude"; for example
                // "48.85,2.35" gives 48.85 and 2.35.
                userLoc.setLatitude(Double.parseDouble(professionnel.get(i).getPrincipalLocation().split(",")[0]));
                userLoc.setLongitude(Double.parseDouble(professionnel.get(i).getPrincipalLocation().split(",")[1]));

                float distancePrincipale = myLoc.distanceTo(userLoc);

                Log.d("TEST", "pro >> " + professionnel.get(i).getName() + "   distance >> " + distancePrincipale);
                if (distancePrincipale < DISTANCE_MAX) {
                    // Each qualifying location gets its own clone carrying that location's
                    // distance, so one professional can appear several times here; naturel is true
                    // only for the principal location.
                    Professionnel p = (Professionnel) professionnel.get(i).clone();
                    p.setDistance(distancePrincipale);
                    p.setNaturel(true);
                    professionnelsProches.add(p);
                }

                // Secondary locations are separated by ";", each in the same "lat,lng" form. An
                // empty field splits into a single empty string, which the loop condition checks
                // so that nothing is parsed.
                String[] otherLocations = professionnel.get(i).getOtherLocation().split(";");
                for (int j = 0; j < otherLocations.length && !otherLocations[0].equals(""); j++) {
                    Location userLoc2 = new Location("");
                    userLoc2.setLatitude(Double.parseDouble(otherLocations[j].split(",")[0]));
                    userLoc2.setLongitude(Double.parseDouble(otherLocations[j].split(",")[1]));

                    float distanceSecondaire = myLoc.distanceTo(userLoc2);

                    Log.d("TEST", "pro >> " + professionnel.get(i).getName() + "   distance sec >> " + distanceSecondaire);
                    if (distanceSecondaire < DISTANCE_MAX) {
                        Professionnel p = (Professionnel) professionnel.get(i).clone();
                        p.setDistance(distanceSecondaire);
                        p.setNaturel(false);
                        professionnelsProches.add(p);
                    }
                }
            }

            //pas de pro
            if (professionnelsProches.size() == 0) {
                return NO_RESULT;
            } else {
                // Sorting first means the dedup below keeps, for each nid, the copy that comes
                // first in Professionnel's ordering.
                Collections.sort(professionnelsProches);

                //filtrage unique des pro
                HashMap<Long, Professionnel> professionnelsFiltre = new HashMap<Long, Professionnel>();
                for (int k = 0; k < professionnelsProches.size(); k++) {
                    // Stops once ten distinct professionals are kept; later copies of an already
                    // kept nid are ignored.
                    if (professionnelsFiltre.size() < 10) {
                        if (!professionnelsFiltre.containsKey(professionnelsProches.get(k).getNid())) {
                            professionnelsFiltre.put(professionnelsProches.get(k).getNid(), professionnelsProches.get(k));
                        }

                    } else {
                        break;
                    }
                }

                for (Map.Entry<Long, Professionnel> entry : professionnelsFiltre.entrySet()) {
                    Professionnel value = entry.getValue();
                    professionnelsOK.add(value);
                    Log.d("TEST", "RESULT > " + value.getName());
                }
                return RESULT;
            }

        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            // The result codes are the task's own constants; the list case passes along the all
            // flag captured in doInBackground.
            switch (resultCode) {
                case NO_RESULT:
                    displayEmpty();
                    break;
                case RESULT:

                    displayListPro(professionnelsOK, all);
                    break;
            }
        }
    }

}
