/*
 * The start command's host: Robolectric plays Android. It starts the feed stand-in on the data
 * folder that -Ddata names (stubs/data by default) and the SNS stand-in before the app, starts the
 * app from its manifest's launcher, and prints what the app shows as it goes, then the endpoint of
 * its push registration. Not a test: surefire runs it only
 * when named, as the README's start command does.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.qualetor.chercheunpro.AppDelegate;
import com.qualetor.chercheunpro.R;
import com.qualetor.chercheunpro.bdd.objet.Categorie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** Before Robolectric creates the app, whose start registers for pushes. */
    @BeforeClass
    public static void startStandIns() throws Exception {
        new FeedStub(new File(System.getProperty("data", "stubs/data")));
        new SnsStub();
    }

    @Test
    public void run() throws Exception {

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity chargement = show(launch);
        Intent next = waitFor(() -> shadowOf(chargement).getNextStartedActivity());
        System.out.println("Toast : " + ShadowToast.getTextOfLatestToast());
        Activity main = show(next);

        main.findViewById(R.id.searchMenu).performClick();
        Activity secteur = show(shadowOf(main).getNextStartedActivity());
        ListView sectors = secteur.findViewById(R.id.listviewSecteurs);
        for (int i = 0; i < sectors.getCount(); i++)
            System.out.println("  secteur : " + ((Categorie) sectors.getItemAtPosition(i)).getName());
        System.out.println("Endpoint SNS : " + waitFor(() -> AppDelegate.instance().getAmazonSNSEndpoint()));
    }

    /** Starts the activity that the intent names, as Android would, and says which it is. */
    public static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Écran : " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs the main looper, while the app's background tasks go on, until what is awaited comes.
     */
    public static <T> T waitFor(Supplier<T> awaited) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        T value;
        while ((value = awaited.get()) == null || Boolean.FALSE.equals(value)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("nothing came in 30 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value;
    }
}
