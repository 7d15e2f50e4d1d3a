package net.lanranor.model;

/** A category that entities are filed under, with its tag colour. */
public class Category extends Entity {
    private String color;
    /**
     * 0 until set.
     */
    private long parent;

    public Category() {
        // The kind is fixed as "category"; no setter changes it.
        super("category");
    }

    public String getColor() { return color; }

    public void setColor(String color) { this.color = color; }

    public long getParent() { return parent; }

    public void setParent(long parent) { this.parent = parent; }
}
