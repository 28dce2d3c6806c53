// Stand-in for the Maps map type: only a field type here.
package com.google.android.gms.maps;

public final class GoogleMap {
    private GoogleMap() {
    }
}
