// Stand-in for ZBar's Image (net.sourceforge.zbar): a frame whose first width*height bytes are grey values ("Y800", as in the Y plane of a camera frame).
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
