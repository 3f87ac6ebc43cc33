/*
 * Holds one channel's position index, title and stream url; toString gives the title that list
 * adapters show as the row text.
 */
package com.welneza.xemtv;

public class Channel {
    public int index;
    public String title;
    public String url;

    @Override
    public String toString() {
        return title;
    }
}
