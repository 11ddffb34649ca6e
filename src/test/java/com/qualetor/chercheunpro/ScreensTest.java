package com.qualetor.chercheunpro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualetor.chercheunpro.activity.AProposActivity;
import com.qualetor.chercheunpro.activity.DetailActivity;
import com.qualetor.chercheunpro.activity.ListingActivty;
import com.qualetor.chercheunpro.activity.MainActivity;
import com.qualetor.chercheunpro.activity.MentionsLegalesActivity;
import com.qualetor.chercheunpro.activity.SecteurActivity;
import com.qualetor.chercheunpro.bdd.dao.BaseDAO;
import com.qualetor.chercheunpro.bdd.objet.Categorie;
import com.qualetor.chercheunpro.bdd.objet.Professionnel;
import com.qualetor.chercheunpro.bdd.objet.TypeListOther;
import com.qualetor.chercheunpro.fragment.AccueilFragment;
import com.qualetor.chercheunpro.fragment.FavorisFragment;
import com.qualetor.chercheunpro.fragment.HistoriqueFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exercises the screens through Robolectric. It covers the main pager and bottom bar, the
 * two-level sector picker and its rotation, the nearby listing, the detail page, the favourites
 * and history pages, and the about screen. Tests that need the sample data start the app from its
 * launcher with the feed pointed at a copy of the data folder. The other tests fill the database
 * directly through dao(). Helpers turn the views back into plain lists of names, nids and texts,
 * so each check compares values rather than widgets.
 */
public class ScreensTest extends AppTestBase {

    @Test
    public void mainScreenPagesDirectoryAboutAndPosition() {
        // The permission is granted before setup so that the position part at the end of the test
        // can work.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = main.findViewById(R.id.container);
        BottomNavigationView bar = main.findViewById(R.id.navigation);
        // Pager position 1 holds the home page, 0 holds the favourites and 2 holds the history.
        assertTrue(page(main, 1) instanceof AccueilFragment);
        // The bottom bar items move the pager: favourites to page 0 and history to page 2.
        bar.setSelectedItemId(R.id.navigation_favoris);
        assertEquals(0, pages.getCurrentItem());
        bar.setSelectedItemId(R.id.navigation_historique);
        assertEquals(2, pages.getCurrentItem());

        // The search menu opens SecteurActivity.
        main.findViewById(R.id.searchMenu).performClick();
        assertEquals(SecteurActivity.class.getName(), started(main).getComponent().getClassName());
        // The directory item starts SecteurActivity instead of changing page, so the pager stays
        // on 2.
        bar.setSelectedItemId(R.id.navigation_annuaire);
        assertEquals(SecteurActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals(2, pages.getCurrentItem());
        // The home page's right toolbar button opens the about screen.
        page(main, 1).getView().findViewById(R.id.btnRightToolBar).performClick();
        assertEquals(AProposActivity.class.getName(), started(main).getComponent().getClassName());

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(45.9);
        here.setLongitude(6.12);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = main.getSystemService(LocationManager.class);
        // The same fix is sent from the network provider and then from the GPS provider, so it
        // arrives whichever one is being listened to. Idling the main looper then delivers the
        // queued callbacks.
        shadowOf(locations).simulateLocation(here);
        here.setProvider(LocationManager.GPS_PROVIDER);
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // The 1e-9 tolerance only allows for double rounding; the position must be exactly the
        // simulated one.
        assertEquals(45.9, AppDelegate.instance().getMyLoc().getLatitude(), 1e-9);
        assertEquals(6.12, AppDelegate.instance().getMyLoc().getLongitude(), 1e-9);
    }

    @Test
    public void sectorsThenSubSectorsThenListing() throws Exception {
        // Loads the sample feed through the launcher so that the sectors exist before
        // SecteurActivity opens.
        startLoaded(sampleData());
        SecteurActivity secteur = Robolectric.buildActivity(SecteurActivity.class).setup().get();
        ViewPager pages = secteur.findViewById(R.id.container);
        ListView sectors = page(secteur, 0).getView().findViewById(R.id.listviewSecteurs);
        // Page 0 lists only the top-level sectors, in this order.
        assertEquals(Arrays.asList("Automobile", "Bâtiment", "Services à la personne"), names(sectors));

        // Row 1 is Bâtiment. Picking it moves the pager to page 1, which shows its sub-sectors.
        shadowOf(sectors).performItemClick(1);
        assertEquals(1, pages.getCurrentItem());
        ListView subSectors = page(secteur, 1).getView().findViewById(R.id.listviewSecteurs);
        assertEquals(Arrays.asList("Menuisier", "Plombier", "Électricien"), names(subSectors));
        // Row 1 of the sub-sectors is Plombier, nid 11. The listing receives its nid, its name and
        // its parent's name as extras.
        shadowOf(subSectors).performItemClick(1);
        Intent listing = started(secteur);
        assertEquals(ListingActivty.class.getName(), listing.getComponent().getClassName());
        assertEquals(11, listing.getLongExtra(ListingActivty.NID_CAT, 0));
        assertEquals("Plombier", listing.getStringExtra(ListingActivty.NOM_CAT));
        assertEquals("Bâtiment", listing.getStringExtra(ListingActivty.NOM_PAPA_CAT));

        // The first back press returns to the sectors page; only the second one finishes the
        // activity.
        secteur.onBackPressed();
        assertEquals(0, pages.getCurrentItem());
        assertFalse(secteur.isFinishing());
        secteur.onBackPressed();
        assertTrue(secteur.isFinishing());
    }

    @Test
    public void sectorsKeepWorkingAfterARotation() throws Exception {
        startLoaded(sampleData());
        ActivityController<SecteurActivity> controller = Robolectric.buildActivity(SecteurActivity.class).setup();
        // Recreating the activity before and after the choice checks that the pager's fragments
        // still react, and that the chosen sub-sectors survive the change.
        controller.recreate();
        shadowOf((ListView) page(controller.get(), 0).getView().findViewById(R.id.listviewSecteurs)).performItemClick(1);
        ListView subSectors = page(controller.get(), 1).getView().findViewById(R.id.listviewSecteurs);
        assertEquals(Arrays.asList("Menuisier", "Plombier", "Électricien"), names(subSectors));

        controller.recreate();
        SecteurActivity secteur = controller.get();
        subSectors = page(secteur, 1).getView().findViewById(R.id.listviewSecteurs);
        assertEquals(Arrays.asList("Menuisier", "Plombier", "Électricien"), names(subSectors));
        // After recreation, back still returns to page 0 rather than finishing.
        secteur.onBackPressed();
        assertEquals(0, ((ViewPager) secteur.findViewById(R.id.container)).getCurrentItem());
        assertFalse(secteur.isFinishing());
    }

    @Test
    public void professionalsNearbyNearestFirstFiveThenAll() throws Exception {
        // Rows go straight into the database. The user stands at 45.9,6.13, so most distances here
        // grow with latitude along one meridian, at about 111 km per degree.
        BaseDAO dao = dao();
        // Pro 1 is nearest through its principal place. Pro 6 is near only through its other place
        // at 45.95,6.13, since its principal place at 45.5,5.9 is far away.
        Professionnel twoPlaces = pro(1, "#11#", "45.9005,6.13");
        twoPlaces.setOtherLocation("45.92,6.13;45.95,6.2");
        Professionnel secondaryOnly = pro(6, "#11#", "45.5,5.9");
        secondaryOnly.setOtherLocation("45.95,6.13");
        // Pro 8 is in category 12 and never shows. Pro 7, about 22 km north, stays out even after
        // the rest is shown.
        dao.insertGaragesList(Arrays.asList(twoPlaces, pro(2, "#11#", "45.91,6.13"), pro(3, "#11#", "45.92,6.13"),
                pro(4, "#11#", "45.94,6.13"), pro(5, "#11#", "45.97,6.13"), secondaryOnly, pro(7, "#11#", "46.1,6.13"),
                pro(8, "#12#", "45.9,6.13")));
        dao.close();
        AppDelegate.instance().updateMyLoc(45.9, 6.13);

        ListingActivty listing = listing(11);
        ListView list = listing.findViewById(R.id.listviewSecteurs);
        // The five nearest come first, then the "voir plus" row (type 0) and the "absent" row
        // (type 1). The distances are about 56 m for pro 1, 1.1 km for 2, 2.2 km for 3, 4.4 km for
        // 4 and 5.6 km for 6, the last through its other place.
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 6L, 0L, 1L), rows(list));
        // Clicking "voir plus" replaces that row with the remaining professionals, loaded in the
        // background; here that is pro 5, about 7.8 km away.
        shadowOf(list).performItemClick(5);
        AppHost.waitFor(() -> list.getItemAtPosition(5) instanceof Professionnel);
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 6L, 5L, 1L), rows(list));
        // Row 4 is pro 6, whose distance is to a secondary place, so its nonNaturelPro mark is
        // visible.
        View secondaryRow = list.getAdapter().getView(4, null, list);
        assertEquals(View.VISIBLE, secondaryRow.findViewById(R.id.nonNaturelPro).getVisibility());

        // The "absent" row opens a mail that mentions the category name.
        shadowOf(list).performItemClick(6);
        Intent absent = started(listing);
        assertEquals(Intent.ACTION_SENDTO, absent.getAction());
        assertTrue(absent.getStringExtra(Intent.EXTRA_TEXT).contains("Plombier"));
        // The first row opens the detail for pro 1.
        shadowOf(list).performItemClick(0);
        assertEquals(1, started(listing).getLongExtra(DetailActivity.NID_PRO, 0));

        // From hundreds of kilometres away no row in category 11 is near enough, so the empty view
        // shows.
        AppDelegate.instance().updateMyLoc(48.85, 2.35);
        assertEquals(View.VISIBLE, listing(11).findViewById(R.id.emptyLayout).getVisibility());

        // A position of 0,0 counts as no position. The error view shows, and tapping it opens the
        // location settings.
        AppDelegate.instance().updateMyLoc(0, 0);
        ListingActivty noPosition = listing(11);
        View error = noPosition.findViewById(R.id.errorLayout);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(noPosition).getAction());
    }

    @Test
    public void detailShowsCallsMailsAndKeepsTheFavourite() throws Exception {
        // The sample data supplies professionals 101 and 103. CALL_PHONE is granted so that a call
        // starts without asking.
        startLoaded(sampleData());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        DetailActivity detail = detail(103);
        assertEquals("Élec Alpes", text(detail, R.id.namePro));
        assertEquals("74000 Annecy", text(detail, R.id.villePro));
        assertEquals("7h30 - 17h", text(detail, R.id.horairePro));
        assertEquals("Bâtiment", text(detail, R.id.domainePro));
        // For pro 103, the empty fields are hidden together with their labels, and the mail button
        // is hidden because there is no address.
        for (int hidden : new int[]{R.id.joursLabel, R.id.joursPro, R.id.secteurLabel, R.id.secteurPro, R.id.btnMail})
            assertEquals(View.GONE, detail.findViewById(hidden).getVisibility());
        BaseDAO dao = dao();
        // Opening the detail records a consultation time, so the value is no longer 0.
        assertNotEquals(0, dao.selectGarageById(103).getDernierConsultation().getTime());
        dao.close();

        detail.findViewById(R.id.btnTel).performClick();
        assertEquals(Intent.ACTION_CALL, started(detail).getAction());
        detail.findViewById(R.id.btnWeb).performClick();
        assertEquals("https://elec-alpes.example", started(detail).getDataString());
        String webAction = "action=" + detail.getString(R.string.analytics_web);
        // The web click reaches analytics under the professional's screen name, and the test reads
        // it from the "Analytics" log.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.contains("screen=Pro 103") && log.msg.contains(webAction)));

        detail = detail(101);
        detail.findViewById(R.id.btnTel).performClick();
        // Pro 101 has two numbers, so the call button asks which one to use; item 1 dials the
        // second.
        AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, numbers.getListView().getCount());
        shadowOf(numbers.getListView()).performItemClick(1);
        assertEquals("tel:0650000101", started(detail).getDataString());
        detail.findViewById(R.id.btnMail).performClick();
        // Mail and review go through a chooser, so chosen() reads the real intent from its
        // EXTRA_INTENT.
        assertEquals("contact@plomberie-lac.example", chosen(detail).getData().getSchemeSpecificPart());
        detail.findViewById(R.id.btnAvis).performClick();
        assertEquals("Mon avis sur Plomberie du Lac", chosen(detail).getStringExtra(Intent.EXTRA_SUBJECT));

        // Each tap on the star switches both its drawable and the stored favourite, and the test
        // checks both after each tap.
        View star = detail.findViewById(R.id.btnFav);
        star.performClick();
        assertEquals(R.drawable.star_menu_active, shadowOf(star.getBackground()).getCreatedFromResId());
        dao = dao();
        assertTrue(dao.selectGarageById(101).isFavoris());
        dao.close();
        star.performClick();
        assertEquals(R.drawable.star_menu_empty, shadowOf(star.getBackground()).getCreatedFromResId());
        dao = dao();
        assertFalse(dao.selectGarageById(101).isFavoris());
        dao.close();
    }

    @Test
    public void favouritesAndHistoryListsOrEmptyViews() {
        // The database starts empty, so pages 0 and 2 show their empty views.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        for (int page : new int[]{0, 2})
            assertEquals(View.VISIBLE, page(main, page).getView().findViewById(R.id.emptyLayout).getVisibility());

        BaseDAO dao = dao();
        dao.insertGaragesList(Arrays.asList(pro(1, "#1#", "0,0"), pro(2, "#1#", "0,0"), pro(3, "#1#", "0,0")));
        dao.updateProFav(2, true);
        consult(dao, 3, 1500000000000L);
        consult(dao, 1, 1500000001000L);
        dao.close();
        // Pausing and resuming makes both pages show the rows inserted meanwhile.
        controller.pause().resume();

        assertTrue(page(main, 0) instanceof FavorisFragment && page(main, 2) instanceof HistoriqueFragment);
        ListView favourites = page(main, 0).getView().findViewById(R.id.listviewSecteurs);
        // Only pro 2 is a favourite. The history holds 1 and then 3, newest first, and leaves out
        // pro 2, which was never consulted.
        assertEquals(Arrays.asList(2L), rows(favourites));
        ListView history = page(main, 2).getView().findViewById(R.id.listviewSecteurs);
        assertEquals(Arrays.asList(1L, 3L), rows(history));
        // Row 1 of the history is pro 3.
        shadowOf(history).performItemClick(1);
        assertEquals(3, started(main).getLongExtra(DetailActivity.NID_PRO, 0));
    }

    @Test
    public void aboutShowsVersionDateLinksAndUpdates() throws Exception {
        // The feed is started without the launcher, so nothing has been loaded yet and the update
        // date shown is in 1970.
        feed = new stubs.FeedStub(sampleData());
        AProposActivity about = Robolectric.buildActivity(AProposActivity.class).setup().get();
        assertEquals("1.2", text(about, R.id.numVersion));
        String before = text(about, R.id.dateUpdate);
        assertTrue(before, before.contains("1970"));

        // The update button shows a dialog until the download ends, then hides it, shows a toast
        // and changes the date text.
        about.findViewById(R.id.updateBtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppHost.waitFor(() -> !text(about, R.id.dateUpdate).equals(before));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(about.getString(R.string.okTelechargement), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.mentionsBtn).performClick();
        Intent mentions = started(about);
        assertEquals(MentionsLegalesActivity.class.getName(), mentions.getComponent().getClassName());
        // The captured intent is replayed to build the legal notices screen.
        Activity legal = Robolectric.buildActivity(MentionsLegalesActivity.class, mentions).setup().get();
        assertTrue(text(legal, R.id.mentions).startsWith("Éditeur"));
        about.findViewById(R.id.recommanderBtn).performClick();
        assertEquals(about.getString(R.string.urlStore), started(about).getDataString());
        about.findViewById(R.id.qualetorBtn).performClick();
        assertEquals(about.getString(R.string.urlQualetor), started(about).getDataString());
        about.findViewById(R.id.partagerBtn).performClick();
        Intent share = started(about);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must carry the app's name and the short link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Cherche un pro")
                && share.getStringExtra(Intent.EXTRA_TEXT).contains(about.getString(R.string.bitly)));
    }

    /** The fragment that the pager shows at that position. */
    private static Fragment page(FragmentActivity activity, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // lets a page be found without going through the adapter.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    /**
     * The name extras are fixed to Plombier and Bâtiment whatever nid is asked for. The method
     * returns once the progress view is gone, that is, once the background load has ended.
     */
    private static ListingActivty listing(long nidCat) throws Exception {
        Intent intent = new Intent().putExtra(ListingActivty.NID_CAT, nidCat).putExtra(ListingActivty.NOM_CAT, "Plombier")
                .putExtra(ListingActivty.NOM_PAPA_CAT, "Bâtiment");
        ListingActivty listing = Robolectric.buildActivity(ListingActivty.class, intent).setup().get();
        AppHost.waitFor(() -> listing.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        return listing;
    }

    private static DetailActivity detail(long nid) {
        // Builds the detail for the nid, taken through setup up to resume.
        return Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra(DetailActivity.NID_PRO, nid)).setup().get();
    }

    private static Intent chosen(Activity activity) {
        // Unwraps the intent that a chooser carries.
        return started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(((Categorie) list.getItemAtPosition(i)).getName());
        return names;
    }

    /** A professional's row as its nid, "voir plus" and "absent" as their types. */
    private static List<Long> rows(ListView list) {
        List<Long> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // Rows that are not professionals are TypeListOther; in the listing test, 0 is "voir
            // plus" and 1 is "absent".
            rows.add(row instanceof Professionnel ? ((Professionnel) row).getNid() : ((TypeListOther) row).type);
        }
        return rows;
    }
}
