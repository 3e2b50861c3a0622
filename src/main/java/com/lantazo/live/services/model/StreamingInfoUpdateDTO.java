/*
 * Bundles one viewer record with a map of viewer records keyed by Long. Both fields start as new
 * empty objects, and the getters return those same objects, so edits made through them change this
 * holder.
 */
package com.lantazo.live.services.model;

import java.util.HashMap;

public class StreamingInfoUpdateDTO {
    private HashMap<Long, StreamingViewerDTO> lViewerList = new HashMap<>();
    private StreamingViewerDTO streamingViewerDTO = new StreamingViewerDTO();

    public StreamingViewerDTO getStreamingViewerDTO() {
        return streamingViewerDTO;
    }

    public HashMap<Long, StreamingViewerDTO> getViewerList() {
        return lViewerList;
    }

    public void setStreamingViewerDTO(StreamingViewerDTO streamingViewerDTO) {
        this.streamingViewerDTO = streamingViewerDTO;
    }

    public void setViewerList(HashMap<Long, StreamingViewerDTO> lViewerList) {
        this.lViewerList = lViewerList;
    }
}
