/*
 * Binds a list of ItemApp entries to rows inflated from item_app, showing name, price, install
 * count, rating and icon. getView reuses recycled rows through a Holder stored in each row's tag,
 * so the findViewById lookups and typeface setup run only when a row is first inflated. The
 * adapter keeps its own reference to the list handed to the ArrayAdapter constructor and reads
 * rows from it by position.
 */
package geo.reminder.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import geo.reminder.R;
import geo.reminder.other.ItemApp;

import java.util.ArrayList;

public class AdapterApps extends ArrayAdapter<ItemApp> {

    Context context;

    ArrayList<ItemApp> listApps = new ArrayList<>();

    Typeface tfRobotoMedium;

    public AdapterApps(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<ItemApp> listApps) {
        super(context, resource, listApps);

        this.context = context;
        this.listApps = listApps;

        // Loaded once per adapter from the assets folder and shared by every row it inflates.
        tfRobotoMedium = Typeface.createFromAsset(context.getAssets(), "RobotoMedium.ttf");
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        Holder holder;

        // A null convertView means no row is available for reuse; the typeface is set only here,
        // because a recycled row keeps what was set on it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_app, parent, false);

            holder = new Holder();
            holder.tvAppName = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.tvAppCost = (TextView) convertView.findViewById(R.id.tvAppCost);
            holder.tvCountInstal = (TextView) convertView.findViewById(R.id.tvCountInstal);
            holder.tvRateApp = (TextView) convertView.findViewById(R.id.tvRateApp);
            holder.ivAppIcon = (ImageView) convertView.findViewById(R.id.ivAppIcon);

            holder.tvAppName.setTypeface(tfRobotoMedium);
            holder.tvAppCost.setTypeface(tfRobotoMedium);
            holder.tvCountInstal.setTypeface(tfRobotoMedium);
            holder.tvRateApp.setTypeface(tfRobotoMedium);

            convertView.setTag(holder);

        } else {

            holder = (Holder) convertView.getTag();

        }

        ItemApp itemApp = listApps.get(position);

        holder.tvAppName.setText(itemApp.getNameApp());
        holder.tvAppCost.setText(itemApp.getPrice());
        holder.tvCountInstal.setText(itemApp.getCounterLoadApp() + context.getString(R.string.installs));
        // Appending an empty string turns the rating into a String before it is passed to setText.
        holder.tvRateApp.setText(itemApp.getRating() + "");
        holder.ivAppIcon.setImageResource(itemApp.getIconId());

        return convertView;
    }

    private class Holder {

        TextView tvAppName,
                tvAppCost,
                tvCountInstal,
                tvRateApp;

        ImageView ivAppIcon;

    }

}
