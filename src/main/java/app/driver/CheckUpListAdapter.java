/*
 * Binds a list of FeedCheckUpModel items to ListView rows, reusing recycled rows when the list
 * passes one in. Each row shows the item's title, its content with HTML markup reduced to plain
 * text, and a short "d MMM" date. Unread items are marked with a bold title and a visible icon.
 */
package app.driver;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.FeedCheckUpModel;

public class CheckUpListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<FeedCheckUpModel> checkUps;

    public CheckUpListAdapter(Activity activity, List<FeedCheckUpModel> checkUps) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.checkUps = checkUps;
    }

    @Override
    public int getCount() {
        return checkUps.size();
    }

    @Override
    public Object getItem(int position) {
        return checkUps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.interview_list_item, null);
        }
        FeedCheckUpModel checkUp = checkUps.get(position);
        TextView title = (TextView) vi.findViewById(R.id.primaryTextView);
        TextView content = (TextView) vi.findViewById(R.id.secondaryTextView);
        TextView workingOn = (TextView) vi.findViewById(R.id.dateTextView);
        ImageView unreadMessage = (ImageView) vi.findViewById(R.id.newMessageImageView);

        // The difference of the two values is treated as epoch milliseconds. For example, 86400000
        // ms falls on 2 Jan 1970 in UTC, shifted by the device time zone, and is shown as "2 Jan".
        long datetime = checkUp.getCancelon() - checkUp.getWorkingon();
        Calendar wo = Calendar.getInstance();
        wo.setTimeInMillis(datetime);
        DateFormat format = new SimpleDateFormat("d MMM");

        title.setText(checkUp.getTitle());
        // fromHtml parses the markup and toString drops its styling, leaving only the plain text.
        content.setText(Html.fromHtml(checkUp.getContent()).toString());
        workingOn.setText(format.format(wo.getTime()));

        // Both branches set the typeface and the icon visibility, because a recycled row still
        // carries the state of the item it showed before.
        if (!checkUp.getRead()) {
            title.setTypeface(null, Typeface.BOLD);
            unreadMessage.setVisibility(View.VISIBLE);
        } else {
            title.setTypeface(null, Typeface.NORMAL);
            unreadMessage.setVisibility(View.INVISIBLE);
        }

        return vi;
    }
}
