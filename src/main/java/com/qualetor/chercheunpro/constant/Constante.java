package com.qualetor.chercheunpro.constant;

import android.text.format.DateUtils;

public class Constante {

    public static class CatConstant {
        public static final String BEST_CONTACT_PHONE = "Téléphone";
        public static final String BEST_CONTACT_EMAIL = "Email";
    }

    public static class FluxConstant {
        /**
         * Where the feeds are served; the system property chercheunpro.flux points it elsewhere,
         * e.g. at the stand-in of stubs/ on this machine.
         */
        private static final String FLUX = System.getProperty("chercheunpro.flux", "https://extranet.example/api/views/");
        //Global
        public static final String FLUX_MENU = FLUX + "apps_menu.json";
        /**
         * Appends the timestamp unencoded as the changed parameter, so 1500000000 gives
         * "...?changed=1500000000".
         */
        public static String FLUX_PRO_UPDATED(long dernierePersoUpdate) {
            return FLUX + "apps_pros.json?changed=" +dernierePersoUpdate;
        }
        /**
         * Takes the same timestamp as FLUX_PRO_UPDATED, so both feeds cover one period.
         */
        public static String FLUX_PRO_DELETED(long dernierePersoUpdate) {
            return FLUX + "apps_pros_deleted.json?changed=" +dernierePersoUpdate;
        }
    }

    public static class TempsConstant {
        /**
         * One day, 86,400,000 ms.
         */
        public static final long UPDATE_FLUX_DATA = DateUtils.DAY_IN_MILLIS;
    }


}
