package net.lanranor.database.model.ralf;

/** A web page: an html body or (mode url) an address in info. */
public class RawWebView extends RawEntity {
    public String mode;
    public String link;
}
