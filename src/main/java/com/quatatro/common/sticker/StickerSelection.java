/*
 * Plain holder that ties a sticker to a layer number and a slot number, with no checks; unset
 * values stay 0 and null.
 */
package com.quatatro.common.sticker;

public class StickerSelection {

    private int layer;
    private int slot;
    private Sticker sticker;

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public Sticker getSticker() {
        return sticker;
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }
}
