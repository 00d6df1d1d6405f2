/**
 * Stand-in for Google Play services' MapView (maps): draws a plain placeholder, a fill coloured
 * by map type with a red dot and title for each marker; no map tiles.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Markers use a flat projection of 256·2^zoom/360 pixels per degree on both axes, so latitude is
 * not stretched away from the equator as on the library's Mercator map; at zoom 2, one degree is
 * about 2.84 pixels.
 */
public class MapView extends View {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int type = map.getMapType();
        boolean dark = type == GoogleMap.MAP_TYPE_SATELLITE || type == GoogleMap.MAP_TYPE_HYBRID;
        if (type == GoogleMap.MAP_TYPE_SATELLITE) {
            canvas.drawColor(Color.parseColor("#2E4A2E"));
        } else if (type == GoogleMap.MAP_TYPE_TERRAIN) {
            canvas.drawColor(Color.parseColor("#CFE3C1"));
        } else if (type == GoogleMap.MAP_TYPE_HYBRID) {
            canvas.drawColor(Color.parseColor("#3B4A3B"));
        } else {
            canvas.drawColor(Color.parseColor("#EDE6D6"));
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 8 * density;
        paint.setTextSize(14 * density);
        CameraPosition camera = map.getCameraPosition();
        double scale = 256 * Math.pow(2, camera.zoom) / 360;
        for (Marker marker : map.getMarkers()) {
            LatLng p = marker.getPosition();
            float x = (float) (getWidth() / 2.0 + (p.longitude - camera.target.longitude) * scale);
            float y = (float) (getHeight() / 2.0 - (p.latitude - camera.target.latitude) * scale);
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, radius, paint);
            if (marker.getTitle() != null) {
                paint.setColor(dark ? Color.WHITE : Color.DKGRAY);
                canvas.drawText(marker.getTitle(), x + radius * 1.5f, y + paint.getTextSize() / 3, paint);
            }
        }
    }
}
