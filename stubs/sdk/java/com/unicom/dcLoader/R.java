/*
 * Stand-in for the R class of the com.unicom.dcLoader library (not served on Maven Central). In
 * the app's build this library R shared the app's resource ids; GroupedDiseasesManager opens
 * R.menu.main of it as the grouped-diseases JSON, which is the app's raw resource
 * res/raw/grouped_diseases.json. A menu resource cannot carry it: aapt compiles every file under
 * res/menu as XML.
 */
package com.unicom.dcLoader;

public final class R {
    private R() {
    }

    public static final class menu {
        private menu() {
        }

        public static final int main = me.garsavio.matdoctor.R.raw.grouped_diseases;
    }
}
