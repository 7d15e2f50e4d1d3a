package net.lanranor.contentmanager.callback.put.jsonbody;

import java.util.ArrayList;

/** The interests (categories) of a person. */
public class PersonCategory {
    /**
     * category starts empty, so an unfilled one stores no interests.
     */
    public Long id;
    public String type;
    public ArrayList<Long> category = new ArrayList<>();
}
