// A stand-in of br.liveo's NavigationDrawer-MaterialDesign library (br.liveo.navigationliveo) for
// this build: that library is not served here. Only the members the project calls; the views are
// built in code, as the library's own layouts are not part of this build.
package br.liveo.navigationliveo;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

import br.liveo.Model.HelpItem;
import br.liveo.adapter.NavigationLiveoAdapter;
import br.liveo.interfaces.OnItemClickListener;
import br.liveo.ui.RoundedImageView;

/**
 * An activity with a toolbar (the view id "toolbar"), a content container (the view id "container") and a drawer: a
 * header (photo, name, e-mail/id line, rating), the list of items and one footer item. Subclasses
 * fill it in onInt with with(listener)...build(). Clicking an item calls onItemClick(position) and
 * closes the drawer.
 */
public abstract class NavigationLiveo extends AppCompatActivity {

    private static final int COLOR_TEXT = Color.parseColor("#212121");
    private static final int COLOR_TEXT_SECONDARY = Color.parseColor("#757575");
    private static final int COLOR_TOOLBAR = Color.parseColor("#FFFFFF");
    private static final int COLOR_BADGE = Color.parseColor("#FF6D00");

    public TextView userName;
    public TextView userEmail;
    public TextView userRating;
    public ImageView userRatingIcon;
    public RoundedImageView userPhoto;
    /** The toolbar button at the end, for the subclass to use. Hidden until it is shown. */
    public ImageView ordersButton;
    /** A dot over ordersButton. */
    public View ordersBadge;
    public NavigationLiveoAdapter navigationAdapter;

    private DrawerLayout drawerLayout;
    private LinearLayout drawerPanel;
    private LinearLayout header;
    private ListView listView;
    private LinearLayout footer;
    private ImageView footerIcon;
    private TextView footerName;
    private Toolbar toolbar;
    private FrameLayout container;

    private Bundle savedState;
    private OnItemClickListener itemClickListener;
    private int startingPosition = 0;
    private final List<HelpItem> helpItems = new ArrayList<>();
    private View.OnClickListener onClickUser;
    private View.OnClickListener onClickUserName;
    private View.OnClickListener onClickHeader;
    private View.OnClickListener onClickFooter;
    private boolean toolbarOverlay = false;

    /**
     * Called from onCreate, once the drawer views exist: add the items and call build().
     */
    public abstract void onInt(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        createViews();
        setContentView(drawerLayout);
        setSupportActionBar(toolbar);
        onInt(savedInstanceState);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int toolbarHeight() {
        TypedArray a = obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.actionBarSize});
        int height = a.getDimensionPixelSize(0, dp(56));
        a.recycle();
        return height;
    }

    private void createViews() {
        drawerLayout = new DrawerLayout(this);

        // Content: the container under (or, as an overlay, behind) the toolbar.
        FrameLayout content = new FrameLayout(this);
        container = new FrameLayout(this);
        int containerId = getResources().getIdentifier("container", "id", getPackageName());
        container.setId(containerId != 0 ? containerId : View.generateViewId());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.topMargin = toolbarHeight();
        content.addView(container, containerParams);

        toolbar = new Toolbar(this);
        int toolbarId = getResources().getIdentifier("toolbar", "id", getPackageName());
        toolbar.setId(toolbarId != 0 ? toolbarId : View.generateViewId());
        toolbar.setBackgroundColor(COLOR_TOOLBAR);
        toolbar.setTitleTextColor(COLOR_TEXT);
        DrawerArrowDrawable arrow = new DrawerArrowDrawable(this);
        arrow.setColor(COLOR_TEXT);
        toolbar.setNavigationIcon(arrow);
        toolbar.setNavigationOnClickListener(v -> {
            if (isDrawerOpen()) {
                closeDrawer();
            } else {
                openDrawer();
            }
        });
        FrameLayout ordersFrame = new FrameLayout(this);
        ordersButton = new ImageView(this);
        ordersButton.setImageResource(android.R.drawable.ic_menu_agenda);
        ordersButton.setColorFilter(COLOR_TEXT, PorterDuff.Mode.SRC_IN);
        ordersButton.setVisibility(View.GONE);
        ordersFrame.addView(ordersButton, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));
        ordersBadge = new View(this);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(COLOR_BADGE);
        ordersBadge.setBackground(dot);
        ordersBadge.setVisibility(View.GONE);
        ordersFrame.addView(ordersBadge, new FrameLayout.LayoutParams(dp(10), dp(10), Gravity.TOP | Gravity.END));
        toolbar.addView(ordersFrame, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        content.addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight(), Gravity.TOP));
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Drawer: header, list, footer.
        drawerPanel = new LinearLayout(this);
        drawerPanel.setOrientation(LinearLayout.VERTICAL);
        drawerPanel.setBackgroundColor(Color.WHITE);
        drawerPanel.setClickable(true);

        header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(dp(16), dp(24), dp(16), dp(16));
        header.setBackgroundColor(Color.parseColor("#F5F5F5"));
        userPhoto = new RoundedImageView(this);
        userPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(userPhoto, new LinearLayout.LayoutParams(dp(64), dp(64)));
        userName = new TextView(this);
        userName.setTextColor(COLOR_TEXT);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = dp(12);
        header.addView(userName, nameParams);
        userEmail = new TextView(this);
        userEmail.setTextColor(COLOR_TEXT_SECONDARY);
        userEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        header.addView(userEmail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout ratingRow = new LinearLayout(this);
        ratingRow.setOrientation(LinearLayout.HORIZONTAL);
        ratingRow.setGravity(Gravity.CENTER_VERTICAL);
        userRatingIcon = new ImageView(this);
        userRatingIcon.setImageResource(android.R.drawable.btn_star_big_on);
        ratingRow.addView(userRatingIcon, new LinearLayout.LayoutParams(dp(18), dp(18)));
        userRating = new TextView(this);
        userRating.setTextColor(COLOR_TEXT);
        userRating.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        userRating.setPadding(dp(4), 0, 0, 0);
        ratingRow.addView(userRating, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.addView(ratingRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        drawerPanel.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (helpItems.get(position).isHide()) {
                    return;
                }
                setCheckedItemNavigation(position, true);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
                closeDrawer();
            }
        });
        drawerPanel.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        footer = new LinearLayout(this);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER_VERTICAL);
        footer.setMinimumHeight(dp(48));
        footer.setPadding(dp(16), 0, dp(16), 0);
        footer.setVisibility(View.GONE);
        footerIcon = new ImageView(this);
        footer.addView(footerIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        footerName = new TextView(this);
        footerName.setTextColor(COLOR_TEXT);
        footerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams footerNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerNameParams.leftMargin = dp(24);
        footer.addView(footerName, footerNameParams);
        drawerPanel.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        DrawerLayout.LayoutParams panelParams = new DrawerLayout.LayoutParams(dp(280), ViewGroup.LayoutParams.MATCH_PARENT);
        panelParams.gravity = GravityCompat.START;
        drawerLayout.addView(drawerPanel, panelParams);
    }

    // ----- builder -----

    public NavigationLiveo with(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public NavigationLiveo startingPosition(int position) {
        this.startingPosition = position;
        return this;
    }

    public NavigationLiveo addAllHelpItem(List<HelpItem> items) {
        helpItems.clear();
        helpItems.addAll(items);
        return this;
    }

    /** The profile photo. */
    public NavigationLiveo setOnClickUser(View.OnClickListener listener) {
        this.onClickUser = listener;
        return this;
    }

    /** The name and id lines. */
    public NavigationLiveo setOnClickUserName(View.OnClickListener listener) {
        this.onClickUserName = listener;
        return this;
    }

    /** The rest of the header. */
    public NavigationLiveo setOnClickHeader(View.OnClickListener listener) {
        this.onClickHeader = listener;
        return this;
    }

    public NavigationLiveo setOnClickFooter(View.OnClickListener listener) {
        this.onClickFooter = listener;
        return this;
    }

    public NavigationLiveo footerItem(String title, int icon, int iconColor) {
        footerName.setText(title);
        footerIcon.setImageResource(icon);
        footerIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        footer.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Fills the list and wires the listeners. On a fresh start (no saved state) the starting
     * position is selected and reported to the listener.
     */
    public NavigationLiveo build() {
        navigationAdapter = new NavigationLiveoAdapter(this, helpItems);
        listView.setAdapter(navigationAdapter);
        userPhoto.setOnClickListener(onClickUser);
        userName.setOnClickListener(onClickUserName);
        userEmail.setOnClickListener(onClickUserName);
        header.setOnClickListener(onClickHeader);
        footer.setOnClickListener(onClickFooter);
        setCheckedItemNavigation(startingPosition, true);
        if (savedState == null && itemClickListener != null && startingPosition < helpItems.size()) {
            itemClickListener.onItemClick(startingPosition);
        }
        return this;
    }

    // ----- changes after build -----

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(drawerPanel);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(drawerPanel);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerPanel);
    }

    /**
     * Overlay: the toolbar has no background and the container starts under it (for a full-screen
     * map). Otherwise the container starts below a solid toolbar.
     */
    public void setToolbarOverlay(boolean overlay) {
        if (toolbarOverlay == overlay) {
            return;
        }
        toolbarOverlay = overlay;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.topMargin = overlay ? 0 : toolbarHeight();
        container.setLayoutParams(params);
        toolbar.setBackgroundColor(overlay ? Color.TRANSPARENT : COLOR_TOOLBAR);
    }

    public void setOrdersBadgeVisible(boolean visible) {
        ordersBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCheckedItemNavigation(int position, boolean checked) {
        if (navigationAdapter != null && position >= 0 && position < helpItems.size()) {
            navigationAdapter.setChecked(position, checked);
            navigationAdapter.notifyDataSetChanged();
        }
    }

    public void setFooterInformationDrawer(String title) {
        footerName.setText(title);
    }

    /** The small icon at the end of an item (0 removes it); a counter text is shown over it. */
    public void setBadgeIcon(int position, int icon) {
        helpItems.get(position).setBadgeIcon(icon);
        updateNavigation();
    }

    public void setNewName(int position, String name) {
        helpItems.get(position).setName(name);
        updateNavigation();
    }

    public void hideItem(int position) {
        helpItems.get(position).setHide(true);
        updateNavigation();
    }

    public void showItem(int position) {
        helpItems.get(position).setHide(false);
        updateNavigation();
    }

    /** Redraws the list after its items were changed directly. */
    public void updateNavigation() {
        if (navigationAdapter != null) {
            navigationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
