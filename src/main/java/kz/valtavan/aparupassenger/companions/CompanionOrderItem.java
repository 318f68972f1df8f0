/*
 * Controls one row of the companion order list. The caller assigns the public view fields, sets
 * the mode and then the order; setOrder calls bind, which fills the views from the model. Click
 * listeners handle calling the order's contact, enlarging the photo, and a popup menu that opens
 * the edit screen or a cancel dialog. A reason picked in that dialog goes through
 * submitOrderAction to CompanionApi.createOrder. On success the order is removed from the matching
 * OrderCache list, and that list is pushed to the adapter of the owning fragment's presenter.
 */
package kz.valtavan.aparupassenger.companions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.liveo.ui.RoundedImageView;

import app.device.BitmapUtils;
import app.device.ImageUtils;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.CompanionOrderModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.PicassoProvider;
import app.common.ServerUrls;
import app.common.ToastUtils;

import core.AppConfig;
import core.CompanionListAdapter;
import core.OrderCache;
import core.OrderCallback;

public class CompanionOrderItem extends ScreenHelper {
    private CompanionListAdapter adapter;

    public CompanionOrderItem(Object owner) {
        super(owner);

        // The owner must be a CompanionOrdersFragment, or this cast throws ClassCastException.
        // Its adapter is captured once here and gets every later list update from this row.
        CompanionOrdersFragment fragment = (CompanionOrdersFragment) owner;
        adapter = fragment.getPresenter().adapter;
    }

    /**
     * Stays null until setOrder; bind returns early while it is null.
     */
    private CompanionOrderModel order;
    /**
     * Public view fields that the caller assigns; bind writes to all of them once an order is set.
     */
    public LinearLayout dialogView,typeLayout,descrLayout;
    public ImageView typeIconView;
    public Button cancelButton, payButton, detailsButton, editButton;
    public TextView ownerBadge, fromView, toView, dateView, priceView, descrView, autoNameView;
    public RelativeLayout rowLayout, ownerLayout;
    /**
     * Built on the first cancel request and reused after that; onComplete of the cancel request
     * closes it.
     */
    private androidx.appcompat.app.AlertDialog dialog;
    /**
     * Mode 1 shows the vehicle picture and mode 2 the account photo; the mode is also passed to
     * the edit screen and to the cancel request.
     */
    private int mode;
    public RoundedImageView photoView;
    private ServerUrls urls = new ServerUrls();
    /**
     * Updated by each bind, so the photo dialog opens the URL of the order bound last.
     */
    private String photoUrl = "";
    /**
     * Created on the first menu click and anchored to that first view; later clicks reuse it.
     */
    private PopupMenu popupMenu;

    /**
     * The clicked view's tag must parse as an integer, or parseInt throws. Tag 0 only closes the
     * dialog. Any other tag is sent as the disabled reason, with order type 1 in car mode and
     * 3 otherwise.
     */
    public final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int actionId = Integer.parseInt(v.getTag().toString());
            if (actionId == 0) {
                dialog.cancel();
            } else {
                if (AppConfig.isCarMode) {
                    submitOrderAction(mode, 1, order, actionId);
                } else {
                    submitOrderAction(mode, 3, order, actionId);
                }
            }
        }
    };

    public final View.OnClickListener contactListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CompanionOrderItem.this.contact(order);
        }
    };

    public final View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageUtils.showPhotoDialog(getActivity(Activity.class), photoUrl);
        }
    };

    public final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CompanionOrderItem.this.showPopupMenu(view);
        }
    };

    /**
     * Returns without a call when the current order belongs to the user.
     */
    private void contact(CompanionOrderModel model) {
        if (order.is_owner) {
            return;
        }

        long orderId = model.getOrder_id();
        String contactPhone = model.getContact_phone();

        CompanionApi.callForOrder(getApiSession(), orderId, contactPhone, getActivity(Activity.class));
    }

    /**
     * The dialog's content is dialogView, which the caller must have assigned before the first
     * cancel.
     */
    private void showCancelDialog(int mode) {
        if (dialog == null) {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(Activity.class));

            builder.setView(dialogView);
            dialog = builder.create();
        }
        dialog.show();
    }

    /**
     * Request code 1 sends the edit screen's result to the owning fragment, which must be a
     * Fragment or the cast throws ClassCastException.
     */
    private void startEdit(int mode) {
        Intent intent = new Intent(getActivity(Activity.class), CmpnModifyOrderActivity.class);

        Bundle extras = new Bundle();
        extras.putInt("MODE_NAME", mode);
        extras.putString("ORDER_ACTION", "edit");

        intent.putExtras(extras);
        intent.putExtra("orderModel", order);

        ((Fragment) getOwner()).startActivityForResult(intent, 1);
    }

    /**
     * Only the edit and cancel items are handled; any other item returns false so the menu does
     * not consume the click.
     */
    private void showPopupMenu(View view) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(getActivity(Activity.class), view);
            popupMenu.inflate(R.menu.companions_order_item_menu);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.edit: {
                            startEdit(mode);
                            return true;
                        }
                        case R.id.cancel: {
                            showCancelDialog(mode);
                            return true;
                        }
                        default: {
                            return false;
                        }
                    }
                }
            });
        }
        popupMenu.show();
    }

    /**
     * Views must be assigned and the mode set before this runs, because the photo source depends
     * on the mode.
     */
    public void bind() {
        // bind data to view elements

        if (order == null) {
            return;
        }

        CompanionOrderModel model = getOrder();

        int visibility;
        int rowColor;

        fromView.setText(model.getLocality_from_name());
        toView.setText(model.getLocality_to_name());
        dateView.setText(model.getTravel_dateAsString());

        String string = model.getPriceAsString();
        // The price string is split into digit groups with spaces, and the tenge sign string is
        // appended.
        String num = kz.valtavan.aparupassenger.utils.PassengerUtils.points.formatSpacedDigits(string);
        priceView.setText(num + ValtavanApplication.getContext().getString(R.string.tenge));

        descrView.setText(model.getDescr());
        autoNameView.setText(model.getAuto_name());

        if (mode == 1) {
            photoUrl = model.getAuto_picture();
        } else if (mode == 2) {
            photoUrl = model.getAccount_photo();
        }

        // With a null or empty path a placeholder drawable is shown; otherwise Picasso loads the
        // base URL plus the relative path and falls back to the same drawable on error.
        if (photoUrl == null || photoUrl.isEmpty()) {
            photoView.setImageDrawable(getActivity(Activity.class).getResources().getDrawable(R.drawable.man));
        } else {
            PicassoProvider.getInstance(getContext()).client
                    .load(urls.getBaseUrl() + photoUrl)
                    .error(R.drawable.man)
                    .into(BitmapUtils.cropToSquare(photoView));
        }

        // getDescr must not return null, or isEmpty throws NullPointerException.
        visibility = (model.getDescr().isEmpty()) ? View.GONE : View.VISIBLE;
        descrLayout.setVisibility(visibility);

        // Price, type icon and type layout are shown only for order type 1 and hidden for every
        // other type.
        visibility = (model.getOrder_type() == 1) ? View.VISIBLE : View.GONE;

        priceView.setVisibility(visibility);
        typeIconView.setVisibility(visibility);
        typeLayout.setVisibility(visibility);

        visibility = (model.getIs_owner()) ? View.VISIBLE : View.GONE;

        ownerLayout.setVisibility(visibility);
        ownerBadge.setVisibility(visibility);

        // The user's own orders get a light green background and all other orders white, which
        // also resets a reused row view.
        rowColor = getIsOwnerColor(model);

        rowLayout.setBackgroundColor(rowColor);
    }

    private int getIsOwnerColor(CompanionOrderModel model) {
        if (model.getIs_owner()) {
            return Color.rgb(212, 255, 198);
        }
        return Color.rgb(255, 255, 255);
    }

    /**
     * The disabled reason is written into the passed model before sending, and the action is fixed
     * at 3. On SUCCESS the first cached order with the same order_id is removed from the cache
     * list itself. For example, cached ids [5, 9, 12] with order 9 returned give position 1 and
     * leave [5, 12], which is then given to the adapter. Any other status shows the server message
     * as a toast.
     */
    public void submitOrderAction(final int mode, int orderType, CompanionOrderModel order, final int disabledReason) {
        order.setDisabled_reason(disabledReason);
        CompanionApi.createOrder(getApiSession(), mode, orderType, 3, order,
                new OrderCallback() {
                    @Override
                    public void onResult(CompanionOrderModel order, int orderMode, int orderAction, String status, String message) {
                        if ("SUCCESS".equals(status)) {
                            List<CompanionOrderModel> orders = getOrders(orderMode);
                            // nothing is removed when the order is not found
                            int position = -1;
                            for (int i = 0; i < orders.size(); i++) {
                                if (orders.get(i).order_id == order.order_id) {
                                    position = i;
                                    break;
                                }
                            }
                            if (position >= 0) {
                                orders.remove(position);
                            }
                            if (adapter != null) {
                                adapter.setOrders(orders);
                            }
                        } else {
                            ToastUtils.showToast(message);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Closes the cancel dialog after the request finishes.
                        dialog.cancel();
                    }

                    @Override
                    public void onError(String s) {
                        ToastUtils.showToast(s);
                    }
                }
        );
    }

    public void refresh() {
    }

    /**
     * Returns the shared static cache lists themselves, so removing items changes OrderCache
     * directly; viewType 1 gives driver orders, 2 passenger orders, and any other value null.
     */
    public List<CompanionOrderModel> getOrders(int viewType) {
        if (viewType == 1) {
            return OrderCache.driverOrders;
        } else if (viewType == 2) {
            return OrderCache.passengerOrders;
        }
        return null;
    }

    /**
     * Rebinds at once using the mode that is current at that moment.
     */
    public void setOrder(CompanionOrderModel order) {
        this.order = order;
        bind();
    }

    public CompanionOrderModel getOrder() {
        return order;
    }

    /**
     * Does not rebind, so call it before setOrder for the photo choice to use this mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
