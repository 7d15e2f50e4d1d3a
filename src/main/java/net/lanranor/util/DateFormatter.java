package net.lanranor.util;

/** Time texts as the app shows them: am/pm marks in lower case ("9:00 am"). */
public class DateFormatter {
    public static CharSequence correctTime(String time) {
        // Only upper-case "AM" and "PM" change; the rest of the text stays as is.
        return time.replace("AM", "am").replace("PM", "pm");
    }
}
