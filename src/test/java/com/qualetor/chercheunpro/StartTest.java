package com.qualetor.chercheunpro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qualetor.chercheunpro.activity.ChargementActivity;
import com.qualetor.chercheunpro.activity.MainActivity;
import com.qualetor.chercheunpro.bdd.dao.BaseDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.AppHost;
import stubs.FeedStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void launcherComesUpLoadingThenOpensMain() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppDelegate);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.qualetor.chercheunpro");
        assertEquals(ChargementActivity.class.getName(), launch.getComponent().getClassName());

        feed = new FeedStub(sampleData());
        ActivityController<ChargementActivity> controller = Robolectric.buildActivity(ChargementActivity.class, launch).create();
        Activity chargement = controller.get();
        assertEquals(View.VISIBLE, chargement.findViewById(R.id.progressBar).getVisibility());
        controller.start().resume().visible();

        Intent next = AppHost.waitFor(() -> shadowOf(chargement).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chargement.getString(R.string.okTelechargement), ShadowToast.getTextOfLatestToast());
        BaseDAO dao = dao();
        assertEquals(3, dao.selectCategoriesParent().size());
        assertEquals(6, dao.selectAllGarages().size());
        assertTrue(dao.selectUniqueConfiguration().getLastUpdateData().getTime() > 0);
        dao.close();
    }
}
