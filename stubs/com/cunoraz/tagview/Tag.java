// Stand-in for the TagView library's Tag (a chip's text and look), which Maven Central does not serve.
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
