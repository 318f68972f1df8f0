/*
 * Shows driver auction offers in a RecyclerView, one card per RecordNameModel, and passes the
 * passenger's choices to a CallTaxiPresenter. setItems replaces the list through a DiffUtil pass
 * driven by RecordDiffCallback, so only changed cards are rebound. Binding fills the card from the
 * record and starts a shrinking progress bar whose width tracks how much of the offer's life is
 * left. When the bar runs out, the presenter is told to reject that auction. Tapping accept hands
 * the auction id and fee to the presenter and empties the list, so every card disappears once one
 * offer is taken.
 */
package app.driver;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.common.PicassoProvider;
import app.common.ServerUrls;
import app.device.ImageUtils;
import app.device.TextFormatter;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.passenger.calltaxi.CallTaxiPresenter;
import kz.valtavan.aparupassenger.model.RecordNameModel;

public class DriversListAdapter extends RecyclerView.Adapter<DriversListAdapter.DriverViewHolder> {

    /**
     * Changed in place and never replaced, so the list that setItems passes to RecordDiffCallback
     * as the old list is this same object.
     */
    private List<RecordNameModel> items = new ArrayList<>();

    private CallTaxiPresenter listener;
    private Activity activity;

    public DriversListAdapter(CallTaxiPresenter _listener, Activity _activity) {
        this.listener = _listener;
        this.activity = _activity;
        items.clear();
    }

    public void clearAndReload() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public DriversListAdapter.DriverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.drivers_list_item, parent, false);
        return new DriversListAdapter.DriverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DriversListAdapter.DriverViewHolder holder, int position) {
        // Captured as final so the photo click, the timer and the accept handler all act on the
        // record bound at this position.
        final RecordNameModel item = items.get(position);

        // load, fit, centerCrop, into
        if (item.getPics_prev() != null && item.getPics_prev().size() > 0) {
            // Only the first preview is shown, prefixed with the server base URL; a null or empty
            // first entry passes null to Picasso.
            PicassoProvider.getInstance(activity).client.load(item.getPics_prev().get(0) != null && !item.getPics_prev().get(0).isEmpty() ? new ServerUrls().getBaseUrl() + item.getPics_prev().get(0) : null).fit().centerCrop().into(holder.avatarImage);
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the first full-size picture, so getPics_full() needs an entry whenever
                    // previews exist.
                    ImageUtils.showPhotoDialog(activity, item.getPics_full().get(0));
                }
            });
        } else {
            PicassoProvider.getInstance(activity).client.load(R.drawable.no_photo_icon).fit().centerCrop().into(holder.avatarImage);
            // Removing the listener keeps a recycled holder from opening the previous driver's
            // photo.
            holder.avatarImage.setOnClickListener(null);
        }

        if(item.getLabel() != null) {
            holder.distanceText.setVisibility(View.VISIBLE);
            holder.distanceText.setText( item.getLabel() );
        } else holder.distanceText.setVisibility(View.GONE);

        String defaultCarText = activity.getString(R.string.автомобиль);
        String rawAuto = item.getAuto();
        // A null or empty car name falls back to the generic car string.
        String carText = (rawAuto != null && !rawAuto.isEmpty()) ? rawAuto : defaultCarText;
        holder.carMarkText.setText(carText);
        holder.ratingText.setText(item.getRating() + "");
        holder.timeText.setText(String.format(activity.getString(R.string.x_мин_от_вас), item.getTimeofsubmit()));
        // The pattern comes from the record's own format through TextFormatter, and the fee is
        // truncated to an int, so a fee of 1500.75 shows as 1500.
        holder.priceText.setText(String.format(TextFormatter.withIntegerPlaceholder(item.getFormat()), item.getFee().intValue()));

        // Posted to the view's queue so the card's measured width is read after layout rather than
        // during binding.
        holder.progressView.post(new Runnable() {
            @Override
            public void run() {
                int width = holder.card.getMeasuredWidth();
                // Despite its name, timeleft is the time already elapsed since curTime, in
                // milliseconds; length_life is in seconds, hence the factor of 1000 on the next
                // line.
                long timeleft = System.currentTimeMillis() - item.getCurTime();
                long totallive = item.getLength_life().longValue()*1000L;
                long delay = totallive - timeleft;
                // The bar starts at the fraction of the card width that matches the remaining
                // time: a 600-pixel card, a 30-second life and 10 seconds elapsed give delay 20000
                // ms and a start width of 600 * 20000 / 30000 = 400 pixels.
                int fullwidth= (int)((double)width *  ((double)delay/(double)totallive));
                holder.progressView.getLayoutParams().width = fullwidth;
                holder.progressView.setVisibility(View.VISIBLE);
                // A life of -1 still shows the bar but starts no countdown, so such offers are
                // never auto-rejected here.
                if(item.getLength_life().doubleValue()!=-1) {

                    Animation anim = new Animation() {

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {

                            // The final frame hides the bar and rejects the auction through the
                            // presenter. Earlier frames shrink the bar linearly, so halfway
                            // through, a 400-pixel bar is 200 pixels wide.
                            if (interpolatedTime == 1f) {
                                holder.progressView.setVisibility(View.INVISIBLE);
                                listener.rejectAuctionDriver(item.getAuctionid());
                            } else {
                                holder.progressView.getLayoutParams().width = fullwidth - (int)(fullwidth * interpolatedTime);
                                holder.progressView.requestLayout();
                            }
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }

                    };

                    anim.setInterpolator(new LinearInterpolator());
                    // An offer already past its life gets duration 0, so it ends on the first
                    // frame and is rejected at once; otherwise the animation lasts exactly the
                    // remaining delay.
                    anim.setDuration( totallive < timeleft ? 0 : delay );

                    holder.progressView.startAnimation(anim);
                }
            }
        });

        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // After the offer is reported, the list is emptied so no other offer stays on
                    // screen.
                    listener.acceptAuctionOffer(item.getAuctionid(), item.getFee());
                    items.clear();
                    clearAndReload();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DriverViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarImage;
        TextView carMarkText;
        TextView ratingText;
        TextView timeText;
        TextView priceText;
        TextView markupText;
        CardView card;
        View progressView;
        TextView distanceText;

        LinearLayout acceptButton;

        public DriverViewHolder(View v) {
            super(v);

            avatarImage = (ImageView) v.findViewById(R.id.avatarImageView);
            carMarkText = (TextView) v.findViewById(R.id.carMarkTextView);
            ratingText = (TextView) v.findViewById(R.id.ratingTextView);
            timeText = (TextView) v.findViewById(R.id.timeTextView);
            priceText = (TextView) v.findViewById(R.id.priceTextView);
            markupText = (TextView) v.findViewById(R.id.markupTextView);
            card = (CardView) v.findViewById(R.id.cardView);
            progressView = v.findViewById(R.id.progressTimeView);
            acceptButton = (LinearLayout) v.findViewById(R.id.acceptButton);
            distanceText = (TextView) v.findViewById(R.id.distanceTextView);

            // position of this holder
            if (getAdapterPosition() > -1) {
                final RecordNameModel item = items.get(getAdapterPosition());

                final DriverViewHolder holder = this;

                acceptButton.setOnClickListener(view -> holder.onAcceptClick(item, view));
            }
        }

        private void onAcceptClick(RecordNameModel item, View view) {
            listener.acceptAuctionOffer(item.getAuctionid(), item.getFee());
        }
    }
    /**
     * Null input keeps the current list. The diff must run before items is cleared, because
     * RecordDiffCallback reads items itself as the old list. Dispatching after the swap lets
     * RecyclerView animate only the cards that changed.
     */
    public void setItems(List<RecordNameModel> newItems){

        if (newItems != null) {

            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new RecordDiffCallback(items, newItems));
            items.clear();
            items.addAll(newItems);
            result.dispatchUpdatesTo(this);
        }
    }
}
