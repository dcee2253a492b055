// Stand-in for Google Maps' SupportMapFragment (a support-library fragment): it holds the
// stand-in GoogleMap and shows it in a plain map area.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    /** The fragment's map, once the fragment is attached; null before. */
    public GoogleMap getMap() {
        if (map == null && getActivity() != null) {
            map = new GoogleMap(getActivity());
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapAreaView area = new MapAreaView(getActivity(), getMap());
        map.attach(area);
        return area;
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.attach(null);
        }
        super.onDestroyView();
    }
}
