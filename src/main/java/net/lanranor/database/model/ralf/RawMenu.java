package net.lanranor.database.model.ralf;

/** A menu item: the mode and link it opens. */
public class RawMenu extends RawEntity {
    public String mode;
    public String link;
    public int sort;
    public String icon;
    public String subtitle;
}
