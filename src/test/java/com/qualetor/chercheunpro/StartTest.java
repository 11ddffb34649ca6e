/*
 * Drives the app's loading screen under Robolectric against the FeedStub HTTP feed along three
 * paths: a first load that fills the database and opens the main screen, a first start with no
 * feed that offers a retry, and later loads that apply changes and deletions or keep the stored
 * data when a load fails. Each test builds ChargementActivity and lets AppHost.waitFor run the
 * main looper until a next activity is started or a view shows. It then reads the database back
 * through a BaseDAO and closes it.
 */
package com.qualetor.chercheunpro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qualetor.chercheunpro.activity.ChargementActivity;
import com.qualetor.chercheunpro.activity.MainActivity;
import com.qualetor.chercheunpro.bdd.dao.BaseDAO;
import com.qualetor.chercheunpro.bdd.objet.Professionnel;

import org.json.JSONArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.AppHost;
import stubs.FeedStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherComesUpLoadingThenOpensMain() throws Exception {
        // The manifest must name AppDelegate as the application class, and its launcher entry must
        // be the loading screen.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppDelegate);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.qualetor.chercheunpro");
        assertEquals(ChargementActivity.class.getName(), launch.getComponent().getClassName());

        // The feed is set before the activity is built, so that its download finds a server.
        feed = new FeedStub(sampleData());
        ActivityController<ChargementActivity> controller = Robolectric.buildActivity(ChargementActivity.class, launch).create();
        Activity chargement = controller.get();
        // Right after create() and before start or resume, the progress bar is already shown.
        assertEquals(View.VISIBLE, chargement.findViewById(R.id.progressBar).getVisibility());
        controller.start().resume().visible();

        // waitFor polls for up to 30 s until started() gives a non-null intent.
        Intent next = AppHost.waitFor(() -> started(chargement));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chargement.getString(R.string.okTelechargement), ShadowToast.getTextOfLatestToast());
        BaseDAO dao = dao();
        // The sample data hold 3 parent sectors and 6 professionals, and a completed load stores a
        // non-zero last update time.
        assertEquals(3, dao.selectCategoriesParent().size());
        assertEquals(6, dao.selectAllGarages().size());
        assertTrue(dao.selectUniqueConfiguration().getLastUpdateData().getTime() > 0);
        dao.close();
    }

    @Test
    public void feedDownOnAFirstStartOffersARetryThatLoads() throws Exception {
        // No feed is started before this build, so the download fails.
        Activity chargement = Robolectric.buildActivity(ChargementActivity.class).setup().get();
        View retry = chargement.findViewById(R.id.dummy_button);
        // waitFor also stops on Boolean true, so this waits until the retry button is shown.
        AppHost.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(chargement.getString(R.string.erreurTelechargement), ShadowToast.getTextOfLatestToast());
        // With nothing stored, a failed first load opens no next screen.
        assertNull(started(chargement));

        feed = new FeedStub(sampleData());
        retry.performClick();
        Intent next = AppHost.waitFor(() -> started(chargement));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        BaseDAO dao = dao();
        assertEquals(6, dao.selectAllGarages().size());
        dao.close();
    }

    @Test
    public void laterLoadsApplyTheChangesOrGoOnWithTheStoredData() throws Exception {
        File data = sampleData();
        startLoaded(data);
        BaseDAO dao = dao();
        // A local favourite on 101 checks that the later update of 101 keeps it.
        dao.updateProFav(101, true);
        dao.close();

        // after that load, 101 changes and 102 is deleted; 103 is as it was
        long later = System.currentTimeMillis() / 1000 + 1000;
        // The changed time is 1000 s ahead of now, so FeedStub's "changed > T" filter returns
        // these entries for any T up to the present.
        JSONArray pros = new JSONArray(new String(Files.readAllBytes(new File(data, "apps_pros.json").toPath()), StandardCharsets.UTF_8));
        pros.getJSONObject(0).put("name", "Plomberie du Lac et Fils").put("changed", later);
        Files.write(new File(data, "apps_pros.json").toPath(), pros.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "apps_pros_deleted.json").toPath(), ("[{\"nid\":102,\"changed\":" + later + "}]").getBytes());
        // FeedStub binds the fixed port from chercheunpro.flux, so the running server must be
        // stopped before another can start.
        feed.stop();
        startLoaded(data);

        dao = dao();
        Professionnel refreshed = dao.selectGarageById(101);
        assertEquals("Plomberie du Lac et Fils", refreshed.getName());
        assertTrue(refreshed.isFavoris());
        assertNull(dao.selectGarageById(102));
        // The six professionals, minus the deleted 102, leave 5.
        assertEquals(5, dao.selectAllGarages().size());
        dao.close();

        // a menu entry that is not an object fails the load, and the stored sectors stay
        File menu = new File(data, "apps_menu.json");
        // Appending the number 5 adds a menu entry that is not a JSON object.
        Files.write(menu.toPath(), new JSONArray(new String(Files.readAllBytes(menu.toPath()), StandardCharsets.UTF_8)).put(5)
                .toString().getBytes(StandardCharsets.UTF_8));
        feed.stop();
        startLoaded(data);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.erreurTelechargement), ShadowToast.getTextOfLatestToast());
        dao = dao();
        // The failed load leaves the 3 sectors stored by the earlier load.
        assertEquals(3, dao.selectCategoriesParent().size());
        dao.close();

        // With no server answering but data stored, the loader still opens the main screen and
        // shows the error toast.
        feed.stop();
        feed = null;
        Activity chargement = Robolectric.buildActivity(ChargementActivity.class).setup().get();
        Intent next = AppHost.waitFor(() -> started(chargement));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chargement.getString(R.string.erreurTelechargement), ShadowToast.getTextOfLatestToast());
    }
}
