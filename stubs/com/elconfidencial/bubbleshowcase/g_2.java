// Stand-in for BubbleShowCase's listener (bubble show case library): told which part of a shown bubble was tapped.
package com.elconfidencial.bubbleshowcase;

public interface g_2 {

    /** The target was tapped. */
    void a(d_2 bubble);

    /** The close mark was tapped. */
    void b(d_2 bubble);

    /** The dimmed background was tapped. */
    void c(d_2 bubble);

    /** The bubble was tapped. */
    void d(d_2 bubble);
}
