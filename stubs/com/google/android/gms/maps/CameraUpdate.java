/** Stand-in for Google Play services' CameraUpdate (maps): the camera position to move to. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    CameraPosition getPosition() {
        return position;
    }
}
