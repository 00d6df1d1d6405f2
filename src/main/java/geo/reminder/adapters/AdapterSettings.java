/*
 * Shows SettingsItem entries as rows with a title and description inflated from settings_item,
 * reading each item by position from the list given to the constructor.
 */
package geo.reminder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import geo.reminder.R;
import geo.reminder.objects.SettingsItem;

import java.util.ArrayList;

public class AdapterSettings extends ArrayAdapter<SettingsItem> {

    /**
     * Holds the same list object passed to the superclass constructor.
     */
    private ArrayList<SettingsItem> listItem;

    public AdapterSettings(Context context, int resource, ArrayList<SettingsItem> objects) {
        super(context, resource, objects);
        listItem = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SettingsItem item = listItem.get(position);

        Holder holder;
        // Inflation and view lookup happen only for rows that can't be recycled; a reused row
        // returns its cached Holder from the tag, and both texts are overwritten so nothing from
        // its former item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.settings_item, parent, false);

            holder = new Holder();
            holder.tvSettingsTitle = (TextView) convertView.findViewById(R.id.tvSettingsTitle);
            holder.tvSettingsDescription = (TextView) convertView.findViewById(R.id.tvSettingsDescription);

            convertView.setTag(holder);

        }else{
            holder = (Holder) convertView.getTag();
        }
        holder.tvSettingsTitle.setText(item.getName());
        holder.tvSettingsDescription.setText(item.getDescription());

        return convertView;
    }

    private class Holder {
        TextView tvSettingsTitle;
        TextView tvSettingsDescription;

    }
}
