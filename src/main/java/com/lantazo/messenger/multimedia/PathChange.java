/*
 * Holds a previous path and a new path as a pair, set and read through accessors with no checks.
 */
package com.lantazo.messenger.multimedia;

public class PathChange {

    public String getNewPath() {
        return newPath;
    }

    public String getPreviousPath() {
        return previousPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public void setPreviousPath(String previousPath) {
        this.previousPath = previousPath;
    }

    private String previousPath;
    private String newPath;
}
