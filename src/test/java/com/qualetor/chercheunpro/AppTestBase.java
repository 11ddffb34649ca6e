package com.qualetor.chercheunpro;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.qualetor.chercheunpro.activity.ChargementActivity;
import com.qualetor.chercheunpro.bdd.dao.BaseDAO;
import com.qualetor.chercheunpro.bdd.dao.DataBHandler;
import com.qualetor.chercheunpro.bdd.objet.Professionnel;
import com.qualetor.chercheunpro.manager.DataInterface;
import com.qualetor.chercheunpro.manager.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.AppHost;
import stubs.FeedStub;
import stubs.SnsStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a new AppDelegate from Robolectric; the SNS stand-in runs for all of them, the
 * feed stand-in only where a test starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static SnsStub sns;
    FeedStub feed;

    @BeforeClass
    public static void startSns() throws Exception {
        if (sns == null)
            sns = new SnsStub();
    }

    /** The app's own singletons outlive Robolectric's application of the last test. */
    @Before
    public void forgetLastApp() throws Exception {
        Field helper = DataBHandler.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        Field loading = DataManager.class.getDeclaredField("loading");
        loading.setAccessible(true);
        loading.set(DataManager.getInstance(), false);
        for (DataInterface listener : DataManager.getInstance().getLoadListeners())
            DataManager.getInstance().removeLoadListener(listener);
    }

    /** The next test's app must not get what this one's background tasks hand AppDelegate.instance(). */
    @After
    public void stopFeedAndBackgroundTasks() throws Exception {
        if (feed != null)
            feed.stop();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(60, TimeUnit.SECONDS);
    }

    /** A copy of the sample data folder that a test may change. */
    static File sampleData() throws Exception {
        Path copy = Files.createTempDirectory("feed");
        for (File file : new File("stubs/data").listFiles())
            Files.copy(file.toPath(), copy.resolve(file.getName()));
        return copy.toFile();
    }

    /** Starts the app from its launcher with the feed on the data folder, up to MainActivity. */
    Intent startLoaded(File data) throws Exception {
        feed = new FeedStub(data);
        Activity chargement = Robolectric.buildActivity(ChargementActivity.class).setup().get();
        return AppHost.waitFor(() -> shadowOf(chargement).getNextStartedActivity());
    }

    /** A professional with the feed's picture and every other text field empty, as the feed gives a missing one. */
    static Professionnel pro(long nid, String categories, String location) {
        Professionnel p = new Professionnel();
        p.setNid(nid);
        p.setName("Pro " + nid);
        p.setCategory(categories);
        p.setPrincipalLocation(location);
        for (String field : new String[]{"Adress1", "Adress2", "PostalCode", "City", "Phone", "Email", "Website",
                "OtherLocation", "BestContact", "WorkingDays", "OpeningHours", "GeoSector", "Description"}) {
            try {
                Professionnel.class.getMethod("set" + field, String.class).invoke(p, "");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        p.setImage(System.getProperty("chercheunpro.flux") + "pro.png");
        p.setDernierConsultation(new Date(0));
        return p;
    }

    /** Records a consultation of the professional at that time, as DetailActivity does. */
    static void consult(BaseDAO dao, long nid, long time) {
        Professionnel p = dao.selectGarageById(nid);
        p.setDernierConsultation(new Date(time));
        dao.updatePro(p);
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static BaseDAO dao() {
        BaseDAO dao = AppDelegate.instance().getBaseDAO();
        dao.open();
        return dao;
    }
}
