package net.lanranor.database.model.ralf;

/** A product of a company. */
public class RawProduct extends RawEntity {
    public String photo;
    public long company_id;
    public long[] categories;
}
