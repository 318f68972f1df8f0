/*
 * Connects TechSupportActivity's four logo fields to their ImageViews and sends clicks on five
 * social icons into socialClick. The constructor looks up each view in the given source, stores it
 * in the activity field where one exists, keeps the view, and attaches a debouncing click
 * listener. unbind reverses both steps and can succeed only once.
 */
package kz.valtavan.aparupassenger.settings;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import kz.valtavan.aparupassenger.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TechSupportActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which also marks the binding as already cleared.
     */
    private TechSupportActivity target;

    /**
     * The views are kept so unbind can remove their click listeners. The same applies to the four
     * fields below.
     */
    private View instLogoView;

    private View ytLogoView;

    private View tgLogoView;

    private View tiktokLogoView;

    private View tgChatLogoView;

    public TechSupportActivity_ViewBinding(final TechSupportActivity target, View source) {
        this.target = target;

        View view;
        // Throws when the id is missing from source. The message names the field and the method
        // that need the view.
        view = Utils.findRequiredView(source, R.id.inst_logo, "field 'mInstLogo' and method 'socialClick'");
        target.mInstLogo = Utils.findRequiredViewAsType(view, R.id.inst_logo, "field 'mInstLogo'", ImageView.class);
        instLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The clicked view is cast to ImageView to match socialClick's parameter. The
                // debouncing listener drops extra clicks that arrive while one is being handled.
                target.socialClick(Utils.castParam(clicked, "doClick", 0, "socialClick", 0, ImageView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.yt_logo, "field 'mYtLogo' and method 'socialClick'");
        target.mYtLogo = Utils.findRequiredViewAsType(view, R.id.yt_logo, "field 'mYtLogo'", ImageView.class);
        ytLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.socialClick(Utils.castParam(clicked, "doClick", 0, "socialClick", 0, ImageView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tg_logo, "field 'mTgLogo' and method 'socialClick'");
        target.mTgLogo = Utils.findRequiredViewAsType(view, R.id.tg_logo, "field 'mTgLogo'", ImageView.class);
        tgLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.socialClick(Utils.castParam(clicked, "doClick", 0, "socialClick", 0, ImageView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tiktok_logo, "field 'mTiktokLogo' and method 'socialClick'");
        target.mTiktokLogo = Utils.findRequiredViewAsType(view, R.id.tiktok_logo, "field 'mTiktokLogo'", ImageView.class);
        tiktokLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.socialClick(Utils.castParam(clicked, "doClick", 0, "socialClick", 0, ImageView.class));
            }
        });
        // The chat icon has no activity field, so it is only looked up and given a click listener.
        view = Utils.findRequiredView(source, R.id.tgChat_logo, "method 'socialClick'");
        tgChatLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.socialClick(Utils.castParam(clicked, "doClick", 0, "socialClick", 0, ImageView.class));
            }
        });
    }

    @Override
    public void unbind() {
        TechSupportActivity target = this.target;
        // A second unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the four logo fields are cleared, because the chat icon was never stored in a
        // field.
        target.mInstLogo = null;
        target.mYtLogo = null;
        target.mTgLogo = null;
        target.mTiktokLogo = null;

        instLogoView.setOnClickListener(null);
        instLogoView = null;
        ytLogoView.setOnClickListener(null);
        ytLogoView = null;
        tgLogoView.setOnClickListener(null);
        tgLogoView = null;
        tiktokLogoView.setOnClickListener(null);
        tiktokLogoView = null;
        tgChatLogoView.setOnClickListener(null);
        tgChatLogoView = null;
    }
}
