package net.lanranor.database.model.ralf;

import java.util.List;

/** What the server answers to a content request: a page of items and the time of the latest change. */
public class RequestJson<T> {
    public List<T> content;
    public long last_update;
    public Object errors;
}
