package net.lanranor.model;

/** Something with a time in the user's agenda, on which a reminder (alarm) can be set. */
public class ScheduleEntity extends Entity {
    private long startDate;
    private long endDate;
    /**
     * Whether a reminder is set on this entry.
     */
    private boolean alarm;

    public ScheduleEntity(String entity) {
        super(entity);
    }

    /** In ms. */
    public long getStartDate() { return startDate; }

    /**
     * In ms as well; OnGoing converts its stored seconds before calling this.
     */
    public void setStartDate(long startDate) { this.startDate = startDate; }

    public long getEndDate() { return endDate; }

    public void setEndDate(long endDate) { this.endDate = endDate; }

    public boolean isAlarm() { return alarm; }

    public void setAlarm(boolean alarm) { this.alarm = alarm; }
}
