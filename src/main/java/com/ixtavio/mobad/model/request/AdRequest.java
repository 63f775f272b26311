package com.ixtavio.mobad.model.request;

/**
 * What an ad request asks for: the position, its type, the caller's extra data and the mode.
 */
public final class AdRequest {

    public final String posId;
    public final int posType;
    public final String ext;
    private int mode;

    public AdRequest(String posId, int posType, String ext) {
        this.posId = posId;
        this.posType = posType;
        this.ext = ext;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
