/*
 * Shows one professional's record, looked up by the id passed in the NID_PRO extra, and lets the
 * user act on it. onCreate binds the views and hands the id to displayPro. displayPro reads the
 * record from the DAO, stamps it as just consulted, fills the screen and stores in each button's
 * tag the value its click needs. onClick reads those tags back: the favourite toggle writes to the
 * DAO, while the phone, email, website and review buttons start other apps. Analytics events are
 * sent on resume and for the website, phone and email actions.
 */
package com.qualetor.chercheunpro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.qualetor.chercheunpro.AppDelegate;
import com.qualetor.chercheunpro.R;
import com.qualetor.chercheunpro.bdd.objet.Professionnel;
import com.qualetor.chercheunpro.utils.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key holding the professional's nid as a long; a missing or zero value closes
     * this screen.
     */
    public static final String NID_PRO = "nid_pro";
    private TextView namePro;
    private TextView adressePro;
    private TextView villePro;
    private TextView contactPro;
    private TextView descriptionPro;
    private TextView horairesPro;
    private TextView joursPro;
    private TextView secteurPro;
    private TextView domainePro;
    private ImageView image;
    private ImageView btnAvis;
    private Button btnClose;
    private Button btnFav;
    private Button btnTel;
    private Button btnMail;
    private Button btnWeb;
    /**
     * Mirrors the stored favourite flag; displayPro sets it and each favourite tap flips it, so
     * the star icon and the next DAO write stay in step.
     */
    private boolean isFavoris = false;
    private TextView labelDomaine;
    private TextView labelHoraire;
    private TextView labelJours;
    private TextView labelSecteur;
    /**
     * Zero stands for no professional, since getLongExtra returns it when the extra is absent.
     */
    private long nid = 0;

    //code permission
    private final int MY_PERMISSION_CALL = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        getSupportActionBar().hide();

        nid = getIntent().getLongExtra(NID_PRO, 0);
        // Without a valid id there is nothing to load, so the screen finishes before any view is
        // bound or displayPro runs.
        if (nid == 0) {
            finish();
        } else {
            //bind textview
            namePro = (TextView) findViewById(R.id.namePro);
            adressePro = (TextView) findViewById(R.id.adressPro);
            villePro = (TextView) findViewById(R.id.villePro);
            contactPro = (TextView) findViewById(R.id.contact);
            descriptionPro = (TextView) findViewById(R.id.descriptionPro);
            horairesPro = (TextView) findViewById(R.id.horairePro);
            joursPro = (TextView) findViewById(R.id.joursPro);
            secteurPro = (TextView) findViewById(R.id.secteurPro);
            domainePro = (TextView) findViewById(R.id.domainePro);
            labelDomaine = (TextView) findViewById(R.id.DomaineLabel);
            labelHoraire = (TextView) findViewById(R.id.horaireLabel);
            labelJours = (TextView) findViewById(R.id.joursLabel);
            labelSecteur = (TextView) findViewById(R.id.secteurLabel);
            //bind imageview
            image = (ImageView) findViewById(R.id.imagePro);
            btnAvis = (ImageView) findViewById(R.id.btnAvis);
            //bind button
            btnClose = (Button) findViewById(R.id.btnClose);
            btnFav = (Button) findViewById(R.id.btnFav);
            btnTel = (Button) findViewById(R.id.btnTel);
            btnMail = (Button) findViewById(R.id.btnMail);
            btnWeb = (Button) findViewById(R.id.btnWeb);

            // All six clickable views share this activity as listener; onClick tells them apart by
            // view id.
            btnWeb.setOnClickListener(this);
            btnAvis.setOnClickListener(this);
            btnClose.setOnClickListener(this);
            btnFav.setOnClickListener(this);
            btnTel.setOnClickListener(this);
            btnMail.setOnClickListener(this);

            displayPro(nid);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so returning to this screen counts as
        // another screen view and another open event under "Pro " plus the nid.
        AppDelegate.instance().getDefaultTracker().setScreenName("Pro " + nid);
        AppDelegate.instance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

        AppDelegate.instance().getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("Pro " + nid)
                .setAction(getString(R.string.analytics_ouverture))
                .build());
    }

    /**
     * Loads the record, writes back the current date as its last consultation, then resolves its
     * categories and fills every view. The DAO is opened and closed around each group of calls. An
     * empty text field hides both the value and its label, and an empty phone, email or website
     * hides the matching button. Each remaining button gets its data as a view tag for onClick.
     */
    private void displayPro(long nid) {

        AppDelegate.instance().getBaseDAO().open();
        Professionnel p = AppDelegate.instance().getBaseDAO().selectGarageById(nid);
        // The consultation date is saved before anything is shown, so simply opening the screen
        // updates the record even if the user does nothing else.
        p.setDernierConsultation(new Date());
        AppDelegate.instance().getBaseDAO().updatePro(p);
        AppDelegate.instance().getBaseDAO().close();
        // The category field is a comma-separated list; for example "3,7" gives ["3","7"], which
        // selectCategoriesParentName turns into parent names that are joined below with ", ".
        String categories[] = p.getCategory().split(",");
        AppDelegate.instance().getBaseDAO().open();
        List<String> c = AppDelegate.instance().getBaseDAO().selectCategoriesParentName(categories);
        AppDelegate.instance().getBaseDAO().close();


        // Text fields go through Html.fromHtml so markup and entities stored in the record render
        // as formatted text.
        namePro.setText(Html.fromHtml(p.getName()));
        adressePro.setText(Html.fromHtml(p.getAdress1() + " " + p.getAdress2()));
        villePro.setText(Html.fromHtml(p.getPostalCode() + " " + p.getCity()));
        descriptionPro.setText(Html.fromHtml(p.getDescription()));
        if(p.getOpeningHours().equals("")){
            labelHoraire.setVisibility(View.GONE);
            horairesPro.setVisibility(View.GONE);
        } else {
            horairesPro.setText(Html.fromHtml(p.getOpeningHours()));
        }
        if(p.getWorkingDays().equals("")){
            labelJours.setVisibility(View.GONE);
            joursPro.setVisibility(View.GONE);
        } else {
            joursPro.setText(Html.fromHtml(p.getWorkingDays()));
        }
        if(p.getGeoSector().equals("")){
            labelSecteur.setVisibility(View.GONE);
            secteurPro.setVisibility(View.GONE);
        } else {
            secteurPro.setText(Html.fromHtml(p.getGeoSector()));
        }
        domainePro.setText(Html.fromHtml(TextUtils.join(", ", c)));
        contactPro.setText(p.getBestContact());
        Picasso.with(this).load(p.getImage()).transform(new CircleTransform()).into(image);

        // The nid tag is boxed as a Long, which onClick casts back when toggling the favourite.
        btnFav.setTag(p.getNid());
        if (p.isFavoris()) {
            btnFav.setBackgroundResource(R.drawable.star_menu_active);
            isFavoris = true;
        } else {
            btnFav.setBackgroundResource(R.drawable.star_menu_empty);
            isFavoris = false;
        }

        // The review email uses this name as the argument of its subject and body templates.
        btnAvis.setTag(p.getName());

        if (p.getPhone().equals("")) {
            btnTel.setVisibility(View.GONE);
        } else {
            // The phone tag may hold several numbers separated by commas; onClick splits them.
            btnTel.setTag(p.getPhone());
        }

        if (p.getEmail().equals("")) {
            btnMail.setVisibility(View.GONE);
        } else {
            btnMail.setTag(p.getEmail());
        }

        if (p.getWebsite().equals("")) {
            btnWeb.setVisibility(View.GONE);
        } else {
            btnWeb.setTag(p.getWebsite());
        }

    }


    /**
     * Dispatches on view id and reads the data displayPro stored in the clicked view's tag. A
     * button whose tag was never set was hidden, so its case can only run when the tag is present.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                onBackPressed();
                break;
            case R.id.btnWeb:

                String web = (String) v.getTag();
                // envoie sur navigateur internet
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
                startActivity(browserIntent);

                //enregistrement sur analytics
                AppDelegate.instance().getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("Pro " + nid)
                        .setAction(getString(R.string.analytics_web))
                        .build());
                break;
            case R.id.btnTel:
                // With one number the split gives a single element and the call starts at once.
                // With "0102,0304" it gives two elements, and a picker dialog lists them and calls
                // the chosen entry.
                String[] tels = ((String) v.getTag()).split(",");
                if (tels.length > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Appeler")
                            .setItems(tels, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    appeler(tels[which]);
                                }
                            });
                    builder.create().show();
                } else {
                    appeler(tels[0]);
                }

                //enregistrement sur analytics
                AppDelegate.instance().getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("Pro " + nid)
                        .setAction(getString(R.string.analytics_appel))
                        .build());
                break;
            case R.id.btnAvis:
                String nomDuPro = (String) v.getTag();
                // A mailto URI with ACTION_SENDTO limits the chooser to email apps. The address
                // comes from resources, and the subject and body come from templates filled with
                // the professional's name.
                Intent avisIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts(
                                "mailto", getString(R.string.emailAvisMailto), null));
                avisIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.emailAvisSubject, nomDuPro));
                avisIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.emailAvisBody, nomDuPro));
                startActivity(Intent.createChooser(avisIntent, "Envoyer un email..."));
                break;
            case R.id.btnMail:
                String mail = (String) v.getTag();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts(
                                "mailto", mail, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.emailMailproSubject));
                startActivity(Intent.createChooser(emailIntent, "Envoyer un email..."));

                //enregistrement sur analytics
                AppDelegate.instance().getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("Pro " + nid)
                        .setAction(getString(R.string.analytics_mail))
                        .build());
                break;
            case R.id.btnFav:
                AppDelegate.instance().getBaseDAO().open();
                // The negated flag is written first, then the local flag and icon follow, so the
                // stored value and the display match after each tap.
                AppDelegate.instance().getBaseDAO().updateProFav((Long) v.getTag(), !isFavoris);
                AppDelegate.instance().getBaseDAO().close();

                isFavoris = !isFavoris;
                btnFav.setBackgroundResource(isFavoris ? R.drawable.star_menu_active : R.drawable.star_menu_empty);
                break;

        }
    }

    /**
     * ACTION_CALL dials directly and needs the CALL_PHONE runtime permission. When it is not yet
     * granted, only the permission request is made and no call starts on this tap.
     */
    private void appeler(String tel) {    //permettre l'appel directe
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, MY_PERMISSION_CALL);
        } else {
            startActivity(intent);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Responses are routed by the request code given to requestPermissions in appeler.
        switch (requestCode) {
            case MY_PERMISSION_CALL: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }
}
