/*
 * Provides the b_2 operations on top of an ActionBarContextView. Title, subtitle, custom view and
 * optional-title flag are written straight to that view, and the menu lives in a MenuBuilder made
 * in the constructor. Item selection, menu refresh and finishing are forwarded to the a_2
 * callback, with this instance as the first argument.
 */
package l;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class e_2 extends b_2 implements MenuBuilder.Callback {
    /**
     * The custom view is held weakly, so d() returns null once the view has been collected or
     * after m(null).
     */
    private WeakReference<View> f;
    /**
     * Set by c() so the callback's c is called at most once.
     */
    private boolean g;
    private Context c;
    private ActionBarContextView d;
    private b_2.a_2 e;
    private MenuBuilder i;
    private boolean h;

    public e_2(Context context, ActionBarContextView contextView, b_2.a_2 callback, boolean focusable) {
        this.c = context;
        this.d = contextView;
        e = callback;
        i = new MenuBuilder(contextView.getContext()).S(1);
        // Registering as the menu's callback routes item selections and mode changes back into
        // this object.
        i.setCallback(this);
        this.h = focusable;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // Runs k() again so the callback sees the menu after the mode change, then calls p on the
        // context view.
        k();
        d.p();
    }

    @Override
    public void c() {
        // finishing happens only once
        if (g) {
            return;
        }
        g = true;
        e.c(this);
    }

    @Override
    public void m(View view) {
        d.setCustomView(view);
        f = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void s(boolean titleOptional) {
        super.s(titleOptional);
        d.setTitleOptional(titleOptional);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return e.d(this, item);
    }

    @Override
    public View d() {
        Reference reference = this.f;
        return reference != null ? (View) reference.get() : null;
    }

    @Override
    public Menu e() {
        return i;
    }

    @Override
    public MenuInflater f() {
        // A new inflater is created on every call, bound to the context view's context.
        return new g_2(d.getContext());
    }

    @Override
    public CharSequence g() {
        return d.getSubtitle();
    }

    @Override
    public CharSequence i() {
        return d.getTitle();
    }

    @Override
    public void k() {
        e.b(this, i);
    }

    @Override
    public boolean l() {
        return d.l();
    }

    @Override
    public void n(int resId) {
        // String resources are resolved with the constructor's context, not the view's.
        o(c.getString(resId));
    }

    @Override
    public void o(CharSequence sequence) {
        d.setSubtitle(sequence);
    }

    @Override
    public void q(int resId) {
        r(c.getString(resId));
    }

    @Override
    public void r(CharSequence sequence) {
        d.setTitle(sequence);
    }
}
