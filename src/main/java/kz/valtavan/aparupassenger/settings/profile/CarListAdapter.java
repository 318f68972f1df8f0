/*
 * Feeds a ListView with a driver's vehicles, one my_cars_item row per DriverCarModel in the list
 * it holds. getView fills each row from its model: a preview photo loaded through the shared
 * Picasso client with a no-taxi placeholder, a marker for the active vehicle, a label built from
 * brand, model and plate or from the transport type, and an optional class badge. setCars swaps
 * the list and makes the list view redraw.
 */
package kz.valtavan.aparupassenger.settings.profile;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device.ImageUtils;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DriverCarModel;
import kz.valtavan.aparupassenger.model.Transport;

import app.common.PicassoProvider;
import app.common.ServerUrls;

public class CarListAdapter extends BaseAdapter {
    private List<DriverCarModel> cars;
    private LayoutInflater inflater;
    private ServerUrls apiConfig = new ServerUrls();
    private final int viewTypeSingle = 1;
    private final int viewTypeQuad = 4;
    private final int viewTypeQuint = 5;

    private Activity activity;

    /**
     * The activity serves the Picasso client, the photo dialog and string lookups; the inflater
     * comes from its layout-inflater service.
     */
    CarListAdapter(Activity activity, List<DriverCarModel> cars) {
        this.cars = cars;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference without copying it; notifyDataSetChanged makes the list view
     * call getCount and getView again.
     */
    public void setCars(List<DriverCarModel> cars) {
        this.cars = cars;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cars.size();
    }

    @Override
    public Object getItem(int i) {
        return cars.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row still holds the previous car's image, click listener and visibilities, so
        // every branch below sets each of them again.
        if (view == null)
            view = inflater.inflate(R.layout.my_cars_item, null);
        final DriverCarModel car = cars.get(i);
        ImageView avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
        ImageView selectedImageView = (ImageView) view.findViewById(R.id.selectedImageView);
        TextView mainTextView = (TextView) view.findViewById(R.id.mainTextView);

        RelativeLayout classLayout = (RelativeLayout) view.findViewById(R.id.classLayout);
        TextView classTextView = (TextView) view.findViewById(R.id.classTextView);
        ImageView classImageView = (ImageView) view.findViewById(R.id.classImageView);

        // The photo loads only when the preview path is non-empty; the URL is the server base URL
        // with that relative path appended, and the placeholder shows while loading and on error.
        if (car.getMain_pic_prev() != null && !car.getMain_pic_prev().isEmpty()) {
            PicassoProvider.getInstance(activity)
                    .client
                    .load(car.getMain_pic_prev() != null && !car.getMain_pic_prev().isEmpty() ? apiConfig.getBaseUrl() + car.getMain_pic_prev() : null)
                    .placeholder(R.drawable.no_taxi_icon)
                    .error(R.drawable.no_taxi_icon)
                    .fit()
                    .centerCrop()
                    .into(avatarImageView);
            // Tapping the thumbnail opens the full-size photo, not the preview shown in the row.
            avatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageUtils.showPhotoDialog(activity, car.getMain_pic_full());
                }
            });
        } else {
            // Cancels any load still pending from the car this recycled view showed before, which
            // would otherwise replace the placeholder when it finished.
            PicassoProvider.getInstance(activity).client.cancelRequest(avatarImageView);
            avatarImageView.setImageResource(R.drawable.no_taxi_icon);
            avatarImageView.setOnClickListener(null);
            avatarImageView.setClickable(false);
        }
        selectedImageView.setVisibility(car.getIsactive() ? View.VISIBLE : View.GONE);
        // With a brand present, a walking courier shows its title and no class row, and other
        // vehicles show brand, model and plate with missing parts as empty strings, e.g. Toyota,
        // no model and plate 123ABC give "Toyota  123ABC"; without a brand the localized transport
        // type name is shown.
        if (car.getAutobrand() != null && !car.getAutobrand().isEmpty()) {
            if (Transport.isWalkingCourier(car.getAutotypeid())) {
                mainTextView.setText(car.title);
                classLayout.setVisibility(View.GONE);
            } else {
                String model = car.getAutomodel() != null ? car.getAutomodel() : "";
                String stateNum = car.getStatenumber() != null ? car.getStatenumber() : "";
                mainTextView.setText(String.format("%s %s %s", car.getAutobrand(), model, stateNum));
            }
        } else {
            mainTextView.setText(activity.getString(Transport.getTransportNameById(car.getAutotypeid()).name));
        }
        // Runs after the label branch, so it decides the class row's final visibility, walking
        // couriers included.
        if (car.getAutoclassname() != null && !car.getAutoclassname().isEmpty()) {
            classLayout.setVisibility(View.VISIBLE);
            classTextView.setText(car.getAutoclassname());
        } else {
            classLayout.setVisibility(View.GONE);
        }

        return view;
    }
}
