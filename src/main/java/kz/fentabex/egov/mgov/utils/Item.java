/*
 * Holds one immutable file-chooser row of five strings, set once in the constructor and read
 * through getters. compareTo orders rows by lower-cased name, so a natural-order sort puts "apple"
 * before "Banana".
 */
package kz.fentabex.egov.mgov.utils;

/**
 * A row of the file chooser: a folder or a file. Rows sort by name, ignoring case.
 */
public class Item implements Comparable<Item> {

    private final String name;
    private final String data;
    private final String date;
    private final String path;
    private final String image;

    public Item(String name, String data, String date, String path, String image) {
        this.name = name;
        this.data = data;
        this.date = date;
        this.path = path;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int compareTo(Item other) {
        // A null name on either side throws NullPointerException; names differing only in case
        // compare as 0.
        return name.toLowerCase().compareTo(other.name.toLowerCase());
    }
}
