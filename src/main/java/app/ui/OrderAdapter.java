/*
 * Binds passenger orders to RecyclerView rows, one row per entry in passOrders. Each bind builds
 * the status text from the order, then from updates attached to the order, then from the
 * adapter-wide notifyOrders list, with later matches overriding earlier ones. The address line
 * joins origin and destination with an arrow, breaking the line when a rough width estimate says
 * the text will not fit. Clicks report the row position to the listener, and updateOrders swaps
 * both lists and redraws all rows.
 */
package app.ui;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.NotifyOrders;
import kz.valtavan.aparupassenger.model.PassengerLogikModel;

public final class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
  private final LayoutInflater inflater;
  private final OnOrderClickListener listener;
  /**
   * Status updates shared by all rows, matched against orders by id or transfer id.
   */
  private List<NotifyOrders> notifyOrders;
  private List<PassengerLogikModel> passOrders;
  /**
   * Set from the bound address view on each bind and read by countLines, so it must be set before
   * countLines runs.
   */
  private float addressTextSize;

  public interface OnOrderClickListener {
    void onItemClick(int position);
  }

  /**
   * Looks up its three views once at creation; checkNotNullExpressionValue throws if the layout
   * lacks any of the ids.
   */
  public static final class OrderViewHolder extends RecyclerView.ViewHolder {
    private final TextView addressText;
    private final ImageView orangePoint;
    private final TextView statusText;

    public OrderViewHolder(View view) {
      super(view);
      Intrinsics.checkNotNullParameter(view, "view");
      View findViewById = view.findViewById(R.id.addressTxv);
      Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.addressTxv)");
      this.addressText = (TextView) findViewById;
      View findViewById2 = view.findViewById(R.id.statusTxv);
      Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.statusTxv)");
      this.statusText = (TextView) findViewById2;
      View findViewById3 = view.findViewById(R.id.orangePoint);
      Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.orangePoint)");
      this.orangePoint = (ImageView) findViewById3;
    }

    public final TextView getAddressText() {
      return this.addressText;
    }

    public final ImageView getOrangePoint() {
      return this.orangePoint;
    }

    public final TextView getStatusText() {
      return this.statusText;
    }
  }

  /**
   * Every argument is checked for null; both lists are kept by reference, not copied.
   */
  public OrderAdapter(LayoutInflater layoutInflater, List<PassengerLogikModel> passOrders, List<NotifyOrders> notifyOrders, OnOrderClickListener onOrderClickListener) {
    Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
    Intrinsics.checkNotNullParameter(passOrders, "passOrderList");
    Intrinsics.checkNotNullParameter(notifyOrders, "notifyOrders");
    Intrinsics.checkNotNullParameter(onOrderClickListener, "listenter");
    this.inflater = layoutInflater;
    this.passOrders = passOrders;
    this.notifyOrders = notifyOrders;
    this.listener = onOrderClickListener;
  }

  // Estimates how many lines the text takes for the given width
  private final int countLines(String text, double viewWidth) {
    Rect rect = new Rect();
    Paint paint = new Paint();
    paint.setTextSize(this.addressTextSize);
    paint.getTextBounds(text, 0, text.length(), rect);
    return (int) Math.ceil(((float) rect.width()) / viewWidth);
  }

  /**
   * Forwards the position captured at bind time to the listener.
   */
  private static final void handleItemClick(OrderAdapter orderAdapter, int position, View view) {
    Intrinsics.checkNotNullParameter(orderAdapter, "this$0");
    orderAdapter.listener.onItemClick(position);
  }

  @Override
  public int getItemCount() {
    // Row count comes from passOrders only; notifyOrders only overrides status text.
    return this.passOrders.size();
  }

  @Override
  public void onBindViewHolder(OrderViewHolder holder, int position) {
    Intrinsics.checkNotNullParameter(holder, "holder");
    PassengerLogikModel passengerLogikModel = this.passOrders.get(position);
    // A null entry binds nothing, so its row keeps whatever the reused holder last showed.
    if (passengerLogikModel != null) {
      holder.itemView.setOnClickListener(view -> handleItemClick(this, position, view));
      // A null or empty origin or destination becomes an empty string; any other value is used
      // unchanged.
      String from = (passengerLogikModel.getFrom() == null || passengerLogikModel.getFrom().equals("")) ? "" : "" + passengerLogikModel.getFrom();
      String to = (passengerLogikModel.getTo() == null || passengerLogikModel.getTo().equals("")) ? "" : "" + passengerLogikModel.getTo();
      CharSequence statusText = passengerLogikModel.getStatusText();
      Intrinsics.checkNotNullExpressionValue(statusText, "order.statusText");
      // Starts from the order's own status text; checkNotNullExpressionValue above throws if it is
      // null.
      String statusText2 = statusText.length() > 0 ? passengerLogikModel.getStatusText() : "";
      // An attached update replaces the status when its id equals the order id; with several
      // matches the last wins, and a null order id never matches.
      if (passengerLogikModel.getNotifyOrders().size() > 0) {
        Iterator<NotifyOrders> it = passengerLogikModel.getNotifyOrders().iterator();
        while (it.hasNext()) {
          NotifyOrders next = it.next();
          Integer orderId = passengerLogikModel.getOrderId();
          if (orderId != null && next.getId() == orderId.intValue()) {
            statusText2 = next.getStatus();
          }
        }
      }
      // Shared updates run after the order's own, so their matches take precedence.
      if (!this.notifyOrders.isEmpty()) {
        Iterator<NotifyOrders> it2 = this.notifyOrders.iterator();
        while (it2.hasNext()) {
          NotifyOrders next2 = it2.next();
          Integer orderId = passengerLogikModel.getOrderId();
          if (orderId != null && next2.getId() == orderId.intValue()) {
            statusText2 = next2.getStatus();
          }
          // A transfer id of 0 is skipped, so it never matches an order whose id is 0.
          if (next2.getTransferOrderID() != 0) {
            Integer transferOrderId = passengerLogikModel.getOrderId();
            if (transferOrderId != null && next2.getTransferOrderID() == transferOrderId.intValue()) {
              statusText2 = next2.getStatus();
            }
          }
        }
      }
      Boolean isMarkChange = passengerLogikModel.getIsMarkChange();
      Intrinsics.checkNotNullExpressionValue(isMarkChange, "order.isMarkChange");
      // INVISIBLE still holds the dot's space, so the text does not shift.
      if (isMarkChange.booleanValue()) {
        holder.getOrangePoint().setVisibility(View.VISIBLE);
      } else {
        holder.getOrangePoint().setVisibility(View.INVISIBLE);
      }
      // measure(0, 0) uses unspecified size, so the view reports the width it wants for its
      // current content.
      holder.getAddressText().measure(0, 0);
      this.addressTextSize = holder.getAddressText().getTextSize();
      // Lines are counted for origin and destination joined without the arrow.
      int countLines = countLines(from + to, ((double) holder.getAddressText().getMeasuredWidth()) * 1.0d);
      TextView addressText = holder.getAddressText();
      // With a destination, one line gives "A → B" and more lines give "A →\nB"; without one only
      // the origin is shown.
      if (!to.equals("")) {
        from = from + (countLines <= 1 ? " → " + to : " →\n" + to);
      }
      addressText.setText(from);
      holder.getStatusText().setText(statusText2);
    }
  }

  @Override
  public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    Intrinsics.checkNotNullParameter(viewGroup, "parent");
    // attachToRoot is false because the RecyclerView adds the row to the parent itself.
    View inflate = this.inflater.inflate(R.layout.passenger_order_item, viewGroup, false);
    Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou…rder_item, parent, false)");
    return new OrderViewHolder(inflate);
  }

  /**
   * Replaces both lists and rebinds every row, so statuses are rebuilt from the new notify list.
   */
  public final void updateOrders(List<PassengerLogikModel> passOrders, List<NotifyOrders> notifyOrders) {
    Intrinsics.checkNotNullParameter(passOrders, "_passOrderList");
    Intrinsics.checkNotNullParameter(notifyOrders, "_notifyOrders");
    this.passOrders = passOrders;
    this.notifyOrders = notifyOrders;
    notifyDataSetChanged();
  }
}
