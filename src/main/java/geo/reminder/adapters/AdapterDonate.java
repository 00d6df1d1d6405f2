/*
 * Binds DonateInApp entries to rows inflated from item_donate, filling in name, price, description
 * and logo, and tinting the row's LinearLayout by donation id. Each row caches its views in a
 * Holder kept in the view tag, so lookups run once per inflated row and recycled rows only get new
 * values.
 */
package geo.reminder.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import geo.reminder.R;
import geo.reminder.objects.DonateInApp;

import java.util.ArrayList;

public class AdapterDonate extends ArrayAdapter<DonateInApp> {

    private ArrayList<DonateInApp> list;

    public AdapterDonate(Context context, int resource, ArrayList<DonateInApp> objects) {
        super(context, resource, objects);
        list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched before the row is prepared; the position must be within the list or get throws.
        final DonateInApp item = list.get(position);

        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_donate, parent, false);

            holder = new Holder();
            holder.tvDonateName = (TextView) convertView.findViewById(R.id.tvDonateName);
            holder.tvDonatePrice = (TextView) convertView.findViewById(R.id.tvDonatePrice);
            holder.tvDonateDescription = (TextView) convertView.findViewById(R.id.tvDonateDescription);
            holder.llDonate = (LinearLayout) convertView.findViewById(R.id.llDonate);
            holder.ivLogoDonate = (ImageView) convertView.findViewById(R.id.ivLogoDonate);

            convertView.setTag(holder);

        }else{
            holder = (Holder) convertView.getTag();
        }
        holder.tvDonateName.setText(item.getName());
        holder.tvDonatePrice.setText(item.getPrice());
        holder.tvDonateDescription.setText(item.getDescription());
        // Only the id "donate_gold" gets the pale gold background; every other row is set back to
        // white explicitly, because a recycled row may still carry the gold color. A null id
        // throws here, since equals is called on it.
        holder.llDonate.setBackgroundColor(item.getIdDonate().equals("donate_gold")
                ? Color.parseColor("#F9DEA1")
                : Color.parseColor("#FFFFFF"));
        holder.ivLogoDonate.setImageResource(item.getResId());

        return convertView;
    }

    private class Holder {
        TextView tvDonateName;
        TextView tvDonatePrice;
        TextView tvDonateDescription;
        LinearLayout llDonate;
        ImageView ivLogoDonate;

    }
}
