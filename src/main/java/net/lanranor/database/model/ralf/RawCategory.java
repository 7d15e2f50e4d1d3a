package net.lanranor.database.model.ralf;

/** A category of an entity kind (mode) and type (link); login options have mode login_option. */
public class RawCategory extends RawEntity {
    public String mode;
    public String link;
    public long parent;
    public String color;
    public int required;
    public int sort;
}
