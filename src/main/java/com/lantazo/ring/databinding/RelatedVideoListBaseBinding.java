/*
 * Abstract holder for the related-video layout's single view, the RecyclerView that a concrete
 * binding finds by id and passes up through the constructor.
 */
package com.lantazo.ring.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of the player's related-video list (layout exo_player_footer_layout).
 */
public abstract class RelatedVideoListBaseBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView relatedVideoList;

    /**
     * The subclass passes 0 for _localFieldCount because it watches no observable fields.
     */
    protected RelatedVideoListBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView relatedVideoList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.relatedVideoList = relatedVideoList;
    }
}
