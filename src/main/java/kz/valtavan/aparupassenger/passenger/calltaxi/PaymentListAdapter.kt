/*
 * Shows payment methods as radio-button rows with a delete control, and passes row actions to
 * PaymentRadioListener instead of handling them itself. The shown list lives in items, which
 * getView, getItem and getCount all read, so setPayments can swap the whole list and redraw. Each
 * getView call inflates a fresh row, and that row's listeners capture its PaymentMethod.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.model.PaymentMethod

/**
 * Passes -1 as the layout resource because getView inflates payment_row_layout itself, so the
 * superclass never builds rows.
 */
class PaymentListAdapter(
    context: Context,
    private val radioListener: PaymentRadioListener,
    objects: List<PaymentMethod>
) : ArrayAdapter<PaymentMethod>(context, -1, objects) {
    private var items: List<PaymentMethod> = objects
    /**
     * Runs on every change of a row's checked state, whether to true or to false, and forwards the
     * row's payment either way; isChecked only reaches the log.
     */
    private fun onRadioChecked(
        payment: PaymentMethod,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        radioListener.onPaymentSelected(payment)
        Log.d("Radio", isChecked.toString())
    }

    private fun onDeleteClicked(paymentMethod: PaymentMethod, view: View) {
        radioListener.onPaymentDeleted(paymentMethod)
    }

    fun setPayments(payments: List<PaymentMethod>) {
        items = payments
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.payment_row_layout, parent, false)
        val paymentTypeButton = rowView.findViewById<View>(R.id.paymentItem) as RadioButton
        val paymentMethod = items[position]
        // Cash and kaspi_gold get fixed labels whatever their card_number is. Other types need a
        // non-null card_number: an empty one labels the row as the add-card entry, and any other
        // is formatted into type_card_full.
        paymentTypeButton.text = when {
            paymentMethod.type == "cash" -> {
                context.getString(R.string.type_cash)
            }
            paymentMethod.type == "kaspi_gold" -> {
                context.getString(R.string.type_kaspi_pay)
            }
            paymentMethod.card_number!!.isEmpty() -> {
                context.getString(R.string.add_card)
            }
            else -> {
                context.getString(R.string.type_card_full, paymentMethod.card_number)
            }
        }
        // A null isactive shows as unchecked. The state is set before the listener is attached, so
        // restoring it does not report a selection.
        paymentTypeButton.isChecked = paymentMethod.isactive ?: false
        paymentTypeButton.setOnCheckedChangeListener { buttonView, isChecked ->
            onRadioChecked(
                paymentMethod,
                buttonView,
                isChecked
            )
        }
        val paymentTypeDelete = rowView.findViewById<View>(R.id.paymentTypeDelete) as TextView
        paymentTypeDelete.setOnClickListener { view ->
            onDeleteClicked(
                paymentMethod,
                view
            )
        }
        // The delete button shows only when card_number is non-null and not blank.
        paymentTypeDelete.visibility =
            if (paymentMethod.card_number == null || paymentMethod.card_number!!.isBlank()) View.GONE else View.VISIBLE
        return rowView
    }

    override fun getItem(position: Int) = items[position]
    override fun getCount() = items.size

    override fun getItemId(position: Int) = position.toLong()

    interface PaymentRadioListener {
        fun onPaymentSelected(paymentMethod: PaymentMethod)
        fun onPaymentDeleted(paymentMethod: PaymentMethod)
    }
}
