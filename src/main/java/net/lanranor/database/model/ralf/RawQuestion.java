package net.lanranor.database.model.ralf;

/** A question asked in a session. */
public class RawQuestion extends RawEntity {
    public long ongoing_id;
    public long from_person;
    public long pub_date;
}
