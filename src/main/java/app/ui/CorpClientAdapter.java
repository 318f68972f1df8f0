/*
 * Fills a list view with corporate payment options, one text row per client, inflating
 * corp_client_list_item only when no recycled row is given. Every row except the last shows a
 * balance-payment string formatted with that client's name.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.CorpClientModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class CorpClientAdapter extends BaseAdapter {
    private List<CorpClientModel> clients;

    /**
     * Keeps a reference to the caller's list rather than a copy, so the list must not be null when
     * the view asks for its count.
     */
    public CorpClientAdapter(List<CorpClientModel> clients) {
        this.clients = clients;
    }

    @Override
    public int getCount() {
        return clients.size();
    }

    @Override
    public Object getItem(int i) {
        return clients.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever the list order changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(ValtavanApplication.getContext());
        // Reuses a recycled row when one is passed; the text is set on every call, so a reused row
        // never keeps its old text.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.corp_client_list_item, parent, false);
        }
        CorpClientModel client = clients.get(position);
        TextView textView = convertView.findViewById(R.id.textView);
        // The last entry stands for paying personally
        if(position == clients.size()-1) {
            textView.setText(ValtavanApplication.getContext().getString(R.string.оплачиваю_сам));
        }else {
            textView.setText(String.format(ValtavanApplication.getContext().getString(R.string.оплата_с_баланса), client.getCc_name()));
        }
        return convertView;
    }
}
