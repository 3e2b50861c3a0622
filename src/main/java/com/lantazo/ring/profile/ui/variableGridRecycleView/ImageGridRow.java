/*
 * Immutable holder of one grid row's images, its view type and the overall index of its first
 * image. getIndex maps a position inside the row to that overall index.
 */
package com.lantazo.ring.profile.ui.variableGridRecycleView;

import com.lantazo.newsfeed.ImageDto;

import java.util.List;

public class ImageGridRow {

    private final List<ImageDto> imageDTOs;
    private final int viewType;
    private final int startIndex;

    public ImageGridRow(List<ImageDto> imageDTOs, int viewType, int startIndex) {
        this.imageDTOs = imageDTOs;
        this.viewType = viewType;
        this.startIndex = startIndex;
    }

    public List<ImageDto> getImageDTOs() {
        return imageDTOs;
    }

    /**
     * Returns startIndex plus position: startIndex 6 and position 2 give 8. A zero or negative
     * position gives startIndex.
     */
    public int getIndex(int position) {

        int val = startIndex;
        for (int i = 0; i < position; i++) {

            val++;
        }

        return val;
    }

    public int getViewType() {
        return viewType;
    }
}
