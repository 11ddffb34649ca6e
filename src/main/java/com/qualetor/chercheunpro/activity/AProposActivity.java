/*
 * About screen: it shows the app version and the date of the last data update, and it turns its
 * rows into actions: a bug-report mail, the legal notice, a store or agency link, a share sheet
 * and a manual data refresh. It registers itself as a DataManager load listener in onCreate and
 * removes itself in onDestroy. The four DataInterface callbacks drive a modal progress dialog and
 * a toast, and after a successful load they refresh the shown date. Each read of the Configuration
 * opens the shared BaseDAO from AppDelegate and closes it again around a single query.
 */
package com.qualetor.chercheunpro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualetor.chercheunpro.AppDelegate;
import com.qualetor.chercheunpro.R;
import com.qualetor.chercheunpro.bdd.objet.Configuration;
import com.qualetor.chercheunpro.manager.DataInterface;
import com.qualetor.chercheunpro.manager.DataManager;
import com.qualetor.chercheunpro.utils.MSFunctions;

import java.text.SimpleDateFormat;

public class AProposActivity extends AppCompatActivity implements View.OnClickListener,DataInterface {

    private LinearLayout bugBtn, mentionsBtn, recommanderBtn, partagerBtn, agenceBtn, updateBtn;
    private TextView version, update;

    private ProgressDialog progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apropos);

        // The action bar is hidden and the layout's own toolbar button handles back.
        getSupportActionBar().hide();

        Button btnLeft = (Button)findViewById(R.id.btnLeftToolBar);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //Initialisation des boutons
        bugBtn = (LinearLayout)findViewById(R.id.bugBtn);
        mentionsBtn = (LinearLayout)findViewById(R.id.mentionsBtn);
        recommanderBtn = (LinearLayout)findViewById(R.id.recommanderBtn);
        partagerBtn = (LinearLayout)findViewById(R.id.partagerBtn);
        agenceBtn = (LinearLayout)findViewById(R.id.qualetorBtn);
        updateBtn = (LinearLayout)findViewById(R.id.updateBtn);

        version = (TextView)findViewById(R.id.numVersion);
        update = (TextView)findViewById(R.id.dateUpdate);


        bugBtn.setOnClickListener(this);
        mentionsBtn.setOnClickListener(this);
        recommanderBtn.setOnClickListener(this);
        partagerBtn.setOnClickListener(this);
        agenceBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);

        version.setText(AppDelegate.getAppVersion());
        updateDateUp();

        // The URLs are kept as view tags so that one onClick branch can open whichever row was
        // tapped.
        agenceBtn.setTag(getString(R.string.urlQualetor));
        recommanderBtn.setTag(getString(R.string.urlStore));


        // After registration, the DataManager load callbacks below can reach this activity until
        // onDestroy removes it.
        DataManager.getInstance().addLoadListener(this);

        //Progress dialog pour l'update
        progress = new ProgressDialog(this);
        progress.setMessage("Chargement des données");
        // Not cancelable, so it stays up until onPostLoading or onDestroy dismisses it.
        progress.setCancelable(false);
    }


    /**
     * Reads the single Configuration row between open() and close(), then formats its
     * lastUpdateData as day/month/year hour:minute into the updateDate string; it needs a non-null
     * Configuration with a non-null date.
     */
    private void updateDateUp(){
       AppDelegate.instance().getBaseDAO().open();
        Configuration c = AppDelegate.instance().getBaseDAO().selectUniqueConfiguration();
        AppDelegate.instance().getBaseDAO().close();

        update.setText(getString(R.string.updateDate, new SimpleDateFormat("dd/MM/yyyy HH:mm").format(c.getLastUpdateData())));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the listener stops DataManager from calling back into this destroyed activity,
        // and dismissing the dialog stops it from outliving its window.
        DataManager.getInstance().removeLoadListener(this);
        progress.dismiss();
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){

            case R.id.bugBtn:

                // The mail includes the SNS endpoint and GCM token, which are null if background
                // registration has not finished or failed.
                MSFunctions.mailForBug(this, AppDelegate.getAppVersion(), getString(R.string.app_name),AppDelegate.instance().getAmazonSNSEndpoint(),
                        AppDelegate.instance().getAmazonToken() );
                break;

            case R.id.mentionsBtn:
                startActivity(new Intent(AProposActivity.this, MentionsLegalesActivity.class));
                break;

            case R.id.recommanderBtn:
            // Both rows read their target URL from the tag set in onCreate.
            case R.id.qualetorBtn:
                String web = (String)view.getTag();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
                startActivity(browserIntent);
                break;

            case R.id.partagerBtn:

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // FLAG_ACTIVITY_NEW_TASK starts the share chooser target in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.partageObject, getString(R.string.app_name)));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.partageBody, getString(R.string.app_name),getString(R.string.bitly)));
                startActivity(intent);

                break;

            case R.id.updateBtn:
                AppDelegate.instance().getBaseDAO().open();
                Configuration c = AppDelegate.instance().getBaseDAO().selectUniqueConfiguration();
                AppDelegate.instance().getBaseDAO().close();

                // getTime() is in milliseconds and is divided by 1000 to give whole seconds; for
                // example, 90500 ms becomes 90.
                DataManager.getInstance().loadFluxData(c.getLastUpdateData().getTime()/1000);
                break;
        }

    }

    @Override
    public void onLoadingSuccess() {
        Toast.makeText(this, getString(R.string.okTelechargement), Toast.LENGTH_SHORT).show();
        // Reads the Configuration again, so the label shows the update time stored by this load.
        updateDateUp();
    }

    @Override
    public void onLoadingError() {
        Toast.makeText(this, getString(R.string.erreurTelechargement), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPreLoading() {
        // Shown for the duration of a load; onPostLoading dismisses it.
        progress.show();
    }

    @Override
    public void onPostLoading() {
        progress.dismiss();
    }


}
