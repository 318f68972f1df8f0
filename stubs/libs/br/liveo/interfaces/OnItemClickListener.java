// A stand-in of br.liveo's NavigationDrawer-MaterialDesign library (br.liveo.interfaces) for this
// build: that library is not served here. Only the members the project calls.
package br.liveo.interfaces;

/**
 * Told which drawer item was clicked.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
