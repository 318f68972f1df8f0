// A stand-in of br.liveo's NavigationDrawer-MaterialDesign library (br.liveo.Model) for this
// build: that library is not served here. Only the members the project calls.
package br.liveo.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the drawer items in order; an item's position is its index here.
 */
public class HelpLiveo {

    private final List<HelpItem> help = new ArrayList<>();

    public void add(String name, int icon) {
        help.add(new HelpItem(name, icon, 0));
    }

    /**
     * badgeIcon 0 means no badge.
     */
    public void add(String name, int icon, int badgeIcon) {
        help.add(new HelpItem(name, icon, badgeIcon));
    }

    public HelpItem get(int position) {
        return help.get(position);
    }

    public List<HelpItem> getHelp() {
        return help;
    }
}
