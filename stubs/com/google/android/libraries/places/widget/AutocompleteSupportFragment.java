// Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment (Places SDK for
// Android), which no registry serves. Without a place service there is nothing to search: the fragment
// shows a search field that stays disabled, and no place is ever selected.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> placeFields;
    private PlaceSelectionListener listener;

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText search = new EditText(inflater.getContext());
        search.setEnabled(false);
        return search;
    }
}
