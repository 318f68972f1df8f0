// A stand-in of br.liveo's NavigationDrawer-MaterialDesign library (br.liveo.adapter) for this
// build: that library is not served here. Only the members the project calls.
package br.liveo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import br.liveo.Model.HelpItem;

/**
 * The drawer's list: one row per item (icon, name, badge icon with counter text). A hidden item
 * keeps its position but takes no space and cannot be clicked.
 */
public class NavigationLiveoAdapter extends BaseAdapter {

    private static final int COLOR_NAME = Color.parseColor("#212121");
    private static final int COLOR_CHECKED = Color.parseColor("#EEEEEE");

    private final Context context;
    private final List<HelpItem> items;

    public NavigationLiveoAdapter(Context context, List<HelpItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HelpItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !items.get(position).isHide();
    }

    public void setNewName(int position, String name) {
        items.get(position).setName(name);
    }

    public void setNewIcon(int position, int icon) {
        items.get(position).setIcon(icon);
    }

    public void setBadgeIcon(int position, int badgeIcon) {
        items.get(position).setBadgeIcon(badgeIcon);
    }

    public void setHide(int position, boolean hide) {
        items.get(position).setHide(hide);
    }

    public void setChecked(int position, boolean checked) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(checked && i == position);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        if (convertView != null && convertView.getTag() instanceof Row) {
            row = (Row) convertView.getTag();
        } else {
            row = new Row();
            row.frame = new FrameLayout(context);
            row.content = new LinearLayout(context);
            row.content.setOrientation(LinearLayout.HORIZONTAL);
            row.content.setGravity(Gravity.CENTER_VERTICAL);
            row.content.setMinimumHeight(dp(48));
            row.content.setPadding(dp(16), 0, dp(16), 0);

            row.icon = new ImageView(context);
            row.content.addView(row.icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

            row.name = new TextView(context);
            row.name.setTextColor(COLOR_NAME);
            row.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.name.setSingleLine(true);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            nameParams.leftMargin = dp(24);
            row.content.addView(row.name, nameParams);

            FrameLayout badge = new FrameLayout(context);
            row.badgeIcon = new ImageView(context);
            badge.addView(row.badgeIcon, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
            row.counter = new TextView(context);
            row.counter.setTextColor(Color.WHITE);
            row.counter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            row.counter.setGravity(Gravity.CENTER);
            badge.addView(row.counter, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
            row.content.addView(badge, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            row.frame.addView(row.content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.frame.setTag(row);
        }

        HelpItem item = items.get(position);
        // A GONE child leaves the wrapping frame with no height.
        row.content.setVisibility(item.isHide() ? View.GONE : View.VISIBLE);
        row.content.setBackgroundColor(item.isChecked() ? COLOR_CHECKED : Color.TRANSPARENT);
        row.name.setText(item.getName());
        row.name.setTypeface(null, item.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
        if (item.getIcon() != 0) {
            row.icon.setImageResource(item.getIcon());
        } else {
            row.icon.setImageDrawable(null);
        }
        if (item.getBadgeIcon() != 0) {
            row.badgeIcon.setImageResource(item.getBadgeIcon());
            row.badgeIcon.setVisibility(View.VISIBLE);
        } else {
            row.badgeIcon.setImageDrawable(null);
            row.badgeIcon.setVisibility(View.GONE);
        }
        String counter = item.getCounter();
        boolean showCounter = item.getBadgeIcon() != 0 && counter != null && !counter.isEmpty() && !counter.equals("0");
        row.counter.setText(showCounter ? counter : "");
        row.counter.setVisibility(showCounter ? View.VISIBLE : View.GONE);
        return row.frame;
    }

    private static class Row {
        FrameLayout frame;
        LinearLayout content;
        ImageView icon;
        TextView name;
        ImageView badgeIcon;
        TextView counter;
    }
}
