/*
 * Loading screen that starts a data load as soon as it is created, passing the last stored update
 * time in seconds. A successful load shows a toast and moves to MainActivity. After a failed load,
 * the screen offers a retry button if the stored update time is 0, and otherwise goes on to
 * MainActivity with the data it already has. It listens to DataManager from onCreate until
 * onDestroy.
 */
package com.qualetor.chercheunpro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.qualetor.chercheunpro.AppDelegate;
import com.qualetor.chercheunpro.R;
import com.qualetor.chercheunpro.bdd.objet.Configuration;
import com.qualetor.chercheunpro.manager.DataInterface;
import com.qualetor.chercheunpro.manager.DataManager;

public class ChargementActivity extends AppCompatActivity implements DataInterface {

    private ProgressBar progress;
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chargement);
        getSupportActionBar().hide();


        progress = (ProgressBar)findViewById(R.id.progressBar);
        // Retry button; onPreLoading hides it and onLoadingError decides whether it shows again.
        btn = (Button)findViewById(R.id.dummy_button);


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDelegate.instance().getBaseDAO().open();
                Configuration c = AppDelegate.instance().getBaseDAO().selectUniqueConfiguration();
                AppDelegate.instance().getBaseDAO().close();

                // The retry sends the same request as the startup load, using the stored update
                // time in seconds.
                DataManager.getInstance().loadFluxData(c.getLastUpdateData().getTime() / 1000);
            }
        });

        // Registered before the first loadFluxData call so that call's callbacks reach this
        // activity.
        DataManager.getInstance().addLoadListener(this);

        AppDelegate.instance().getBaseDAO().open();
        Configuration c = AppDelegate.instance().getBaseDAO().selectUniqueConfiguration();
        AppDelegate.instance().getBaseDAO().close();

        // Milliseconds divided by 1000 give whole seconds, so a stored 90500 ms is sent as 90.
        DataManager.getInstance().loadFluxData(c.getLastUpdateData().getTime()/1000);



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataManager.getInstance().removeLoadListener(this);
    }

    private void startAccueil(){

        // Starts MainActivity with a fade, then finishes this screen 2000 ms later through a
        // Handler on the current thread's looper.
        startActivity(new Intent(ChargementActivity.this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 2000);
    }


    @Override
    public void onLoadingSuccess() {
        Toast.makeText(this, getString(R.string.okTelechargement), Toast.LENGTH_LONG).show();
        startAccueil();
    }

    @Override
    public void onLoadingError() {

        // Made visible first; the check below then keeps it or hides it based on the stored update
        // time.
        btn.setVisibility(View.VISIBLE);
        Toast.makeText(this, getString(R.string.erreurTelechargement), Toast.LENGTH_LONG).show();

        AppDelegate.instance().getBaseDAO().open();
        Configuration c = AppDelegate.instance().getBaseDAO().selectUniqueConfiguration();
        AppDelegate.instance().getBaseDAO().close();

        // A stored time of 0 ms keeps the retry button on screen; any other value hides it and
        // goes on to the home screen despite the error.
        if(c.getLastUpdateData().getTime()==0)
            btn.setVisibility(View.VISIBLE);
        else {
            btn.setVisibility(View.GONE);
            startAccueil();
        }
    }

    @Override
    public void onPreLoading() {
        // Hiding the button here stops a second request from being started while one is running.
        progress.setVisibility(View.VISIBLE);
        btn.setVisibility(View.GONE);
    }

    @Override
    public void onPostLoading() {
        progress.setVisibility(View.GONE);
    }
}
