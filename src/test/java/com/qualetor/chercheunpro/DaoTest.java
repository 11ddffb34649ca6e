/*
 * Checks BaseDAO against the app's own database in four areas: a feed refresh of a known
 * professional, category matching, history order and the parent names of sectors. Each test opens
 * the DAO through dao(), builds rows with pro() and cat(), and closes the DAO at the end.
 */
package com.qualetor.chercheunpro;

import com.qualetor.chercheunpro.bdd.dao.BaseDAO;
import com.qualetor.chercheunpro.bdd.objet.Categorie;
import com.qualetor.chercheunpro.bdd.objet.Professionnel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DaoTest extends AppTestBase {

    @Test
    public void refreshOfAKnownProfessionalKeepsFavouriteAndConsultation() {
        BaseDAO dao = dao();
        dao.insertGaragesList(Collections.singletonList(pro(1, "#3#", "45.9,6.1")));
        dao.updateProFav(1, true);
        consult(dao, 1, 1500000000000L);

        Professionnel refreshed = pro(1, "#3#,#5#", "45.8,6.2");
        refreshed.setName("Nouveau nom");
        // Inserting a nid that is already stored acts as an update. The new name and location
        // replace the old ones, while the favourite and the consultation time survive and the row
        // count stays at 1.
        dao.insertGaragesList(Collections.singletonList(refreshed));

        Professionnel stored = dao.selectGarageById(1);
        assertEquals("Nouveau nom", stored.getName());
        assertEquals("45.8,6.2", stored.getPrincipalLocation());
        assertTrue(stored.isFavoris());
        assertEquals(1500000000000L, stored.getDernierConsultation().getTime());
        assertEquals(1, dao.selectAllGarages().size());
        dao.close();
    }

    @Test
    public void categoryMatchesOnlyBetweenHashMarks() {
        BaseDAO dao = dao();
        // Pro 2's "#15#" contains "5#" but not "#5#", so only pros 1 and 3 match category 5.
        dao.insertGaragesList(Arrays.asList(pro(1, "#3#,#5#", "0,0"), pro(2, "#15#", "0,0"), pro(3, "#5#", "0,0")));
        assertEquals(Arrays.asList(3L, 1L), nids(dao.selectGaragesByCat(5)));
        assertEquals(Arrays.asList(2L), nids(dao.selectGaragesByCat(15)));
        assertEquals(3, dao.selectAllGarages().size());
        dao.close();
    }

    @Test
    public void historyIsNewestFirstWithoutTheNeverConsulted() {
        BaseDAO dao = dao();
        dao.insertGaragesList(Arrays.asList(pro(1, "#1#", "0,0"), pro(2, "#1#", "0,0"), pro(3, "#1#", "0,0")));
        // Pro 2 keeps the Date(0) set by pro(), so the history leaves it out. Pro 1 is one second
        // newer than pro 3, so it comes first.
        consult(dao, 1, 1500000000000L);
        consult(dao, 3, 1499999999000L);
        assertEquals(Arrays.asList(1L, 3L), nids(dao.selectGaragesHistorique()));
        dao.close();
    }

    @Test
    public void parentNamesOfAProfessionalsCategories() {
        BaseDAO dao = dao();
        // Two sub-sectors sit under Bâtiment and one under Automobile. Services has no child and
        // must not appear.
        dao.insertCategoriesList(Arrays.asList(cat(1, "Bâtiment", 0), cat(11, "Plombier", 1), cat(12, "Électricien", 1),
                cat(3, "Automobile", 0), cat(31, "Garagiste", 3), cat(2, "Services", 0)));
        // The three categories asked for give two names, with no duplicate. The expected order is
        // not the order of the nids asked: 11 and 12 both lead to Bâtiment, yet Automobile comes
        // first.
        assertEquals(Arrays.asList("Automobile", "Bâtiment"),
                dao.selectCategoriesParentName("#11#,#31#,#12#".split(",")));
        dao.close();
    }

    /**
     * Order is left at 0, so it plays no part in these checks.
     */
    private static Categorie cat(long nid, String name, long parent) {
        Categorie c = new Categorie();
        c.setNid(nid);
        c.setName(name);
        c.setParentNid(parent);
        return c;
    }

    private static List<Long> nids(List<Professionnel> pros) {
        List<Long> nids = new ArrayList<>();
        for (Professionnel p : pros)
            nids.add(p.getNid());
        return nids;
    }
}
