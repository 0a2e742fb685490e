// Stand-in for the tag view library's tag: the text, look and delete mark of one chip.
package com.cunoraz.tagview;

public class Tag {

    public String text;
    public float radius;
    public int layoutColor;
    public String deleteIcon;
    public boolean isDeletable;

    public Tag(String text) {
        this.text = text;
    }
}
