package unnamed;

/**
 * Whether the activity has reported that it was drawn. Read and written under lock.
 */
public final class DrawReportState {
    public final Object lock = new Object();
    public boolean reported;
}
