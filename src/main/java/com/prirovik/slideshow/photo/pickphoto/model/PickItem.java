/*
 * A selectable entry with a key and a title. Equality and hashing use only the key, so lookups in
 * sets and lists ignore the title and the selection state.
 */
package com.prirovik.slideshow.photo.pickphoto.model;

public class PickItem {

    private String key;
    private String title;
    private boolean selected = false;

    public PickItem(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses getClass rather than instanceof, so a subclass instance never equals a PickItem.
        // Two null keys count as equal.
        if (obj != null && getClass().equals(obj.getClass())) {
            PickItem pickItem = (PickItem) obj;
            if (key == null && pickItem.key == null) {
                return true;
            }
            if (key != null) {
                return key.equals(pickItem.key);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
