/*
 * Shows each marker of a list as a row with an icon, title, radius text and two switches for enter
 * and exit notifications; shopping-list markers also get a one-line product summary read from the
 * database. Rows are recycled through a Holder kept in the view tag. Switch changes are written
 * back to the row's marker and saved with updateMarker. getView binds fresh switch listeners
 * before setting the switch states, so toggling a recycled row updates only the marker it now
 * shows.
 */
package geo.reminder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import geo.reminder.geofence.MarkerEvent;
import geo.reminder.shoplist.Product;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterListMarker extends ArrayAdapter<MarkerEvent> {

    /**
     * The same list is handed to ArrayAdapter in the constructor, so the adapter and getView read
     * markers by the same position.
     */
    ArrayList<MarkerEvent> listMarkers;
    DatabaseHelper dbHelper;
    int layout;
    Context mContext;
    AppPreferences appPref;
    /**
     * Loaded once per adapter from the app assets and reused for the text views of every inflated
     * row.
     */
    Typeface typefaceRegular;

    public AdapterListMarker(Context context, int resource, ArrayList<MarkerEvent> listMarkers) {
        super(context, resource, listMarkers);
        this.layout = resource;
        this.listMarkers = listMarkers;
        this.mContext = context;
        dbHelper = DatabaseHelper.getInstance(mContext);
        appPref = AppPreferences.getInstance(mContext);
        typefaceRegular = Typeface.createFromAsset(mContext.getAssets(), "RobotoCondRegular.ttf");
    }

    /**
     * Inflates a row only when no recycled view is given; otherwise it reuses the Holder from the
     * view's tag. It then binds every field of the marker at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MarkerEvent marker = listMarkers.get(position);

        View mConvertView = convertView;
        final Holder holder;
        if (mConvertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mConvertView = inflater.inflate(layout, parent, false);
            holder = new Holder();

            holder.ivMarkerLogo = (ImageView) mConvertView.findViewById(R.id.ivMarkerLogo);
            holder.tvListMarkerDescr = (TextView) mConvertView.findViewById(R.id.tvListMarkerDescr);
            holder.tvListMarkerTitle = (TextView) mConvertView.findViewById(R.id.tvListMarkerTitle);
            holder.swEnabledNotifExit = (Switch) mConvertView.findViewById(R.id.swEnabledNotifExit);
            holder.swEnabledNotifEnter = (Switch) mConvertView.findViewById(R.id.swEnabledNotifEnter);
            holder.tvListMarkerRadius = (TextView) mConvertView.findViewById(R.id.tvListMarkerRadius);

            holder.tvListMarkerDescr.setTypeface(typefaceRegular);
            holder.tvListMarkerTitle.setTypeface(typefaceRegular);
            holder.tvListMarkerRadius.setTypeface(typefaceRegular);

            // Storing the holder lets later calls for this view skip the findViewById lookups.
            mConvertView.setTag(holder);
        } else {
            holder = (Holder) mConvertView.getTag();
        }

        // A new listener is set on every bind, replacing the one captured for an earlier marker
        // when the view is recycled.
        holder.swEnabledNotifEnter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked further down also fires this listener; the comparison turns that call
                // into a no-op, so only a real toggle writes to the database.
                if (marker.isNotifyEnter() != isChecked) {
                    marker.setNotifyEnter(isChecked);
                    dbHelper.updateMarker(marker);
                }
            }
        });

        holder.swEnabledNotifExit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (marker.isNotifyExit() != isChecked) {
                    marker.setNotifyExit(isChecked);
                    dbHelper.updateMarker(marker);
                }
            }
        });

        // 102 - маркер-напоминание, остальные - список покупок
        if (marker.getType() == MarkerEvent.TYPE_REMINDERS) {
            holder.ivMarkerLogo.setImageResource(R.drawable.marker_reminder);
            // Reminder rows hide the description, and the else branch must make it visible again
            // because a recycled view may come from a reminder row.
            holder.tvListMarkerDescr.setVisibility(View.GONE);
        } else {
            holder.tvListMarkerDescr.setVisibility(View.VISIBLE);
            holder.ivMarkerLogo.setImageResource(R.drawable.marker_shopping_list);
            holder.tvListMarkerDescr.setText(getDescription(marker));
        }

        // Areas of 1000 m and up are shown in kilometres as a float: 1500 gives "(1.5 km.)", 1000
        // gives "(1.0 km.)", and 999 stays "(999 m.)".
        if (marker.getArea() > 999) {
            holder.tvListMarkerRadius.setText("(" + marker.getArea() / 1000f + " km.)");
        } else {
            holder.tvListMarkerRadius.setText("(" + marker.getArea() + " m.)");
        }

        holder.tvListMarkerTitle.setText(marker.getTitle());
        // These calls run after the listeners are replaced, so the listeners' changed-check sees
        // the marker's own value and saves nothing.
        holder.swEnabledNotifEnter.setChecked(marker.isNotifyEnter());
        holder.swEnabledNotifExit.setChecked(marker.isNotifyExit());

        return mConvertView;
    }

    /**
     * Caches one inflated row's child views; each inflated row gets its own instance.
     */
    private class Holder {
        ImageView ivMarkerLogo;
        TextView tvListMarkerDescr;
        TextView tvListMarkerTitle;
        TextView tvListMarkerRadius;

        Switch swEnabledNotifEnter;
        Switch swEnabledNotifExit;
    }

    /**
     * Builds a one-line summary of the marker's products. The first title keeps its case, later
     * titles are lowercased, items are joined with ", " and the last ends with ".". For example
     * [Milk, Bread, Eggs] becomes "Milk, bread, eggs.", and a single product keeps its case, "Milk.".
     * With no products the string list_empty is returned.
     */
    public String getDescription(MarkerEvent marker) {
        StringBuilder shortListBuilder = new StringBuilder();
        Product product;
        // Runs one database query per call, and getView calls this for every shopping-list row it
        // binds.
        ArrayList<Product> shopList = dbHelper.getListProducts(marker.getMarkerId());
        for (int i = 0; i < shopList.size(); i++) {
            if (i == shopList.size() - 1) {
                product = shopList.get(i);
                shortListBuilder.append(i == 0 ? product.getTitle() : product.getTitle().toLowerCase(Locale.getDefault()));
                shortListBuilder.append(".");

            } else if (i == 0) {
                product = shopList.get(i);
                shortListBuilder.append(product.getTitle());
                shortListBuilder.append(", ");
            } else {
                product = shopList.get(i);
                shortListBuilder.append(product.getTitle().toLowerCase(Locale.getDefault()));
                shortListBuilder.append(", ");
            }
        }
        // The builder is empty only when the product list is empty.
        if (shortListBuilder.length() == 0) {
            return getContext().getString(R.string.list_empty);
        } else {
            return shortListBuilder.toString();
        }
    }
}
