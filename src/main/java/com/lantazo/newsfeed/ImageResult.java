/*
 * Pairs an ImageDto with a status code and a message so both can be returned together.
 */
package com.lantazo.newsfeed;

public class ImageResult {
    private ImageDto imageDto;

    public ImageDto getImageDto() {
        return imageDto;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setImageDto(ImageDto imageDto) {
        this.imageDto = imageDto;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private String message;
    private int status;
}
