package me.welretor.job;

/**
 * Job priorities for the ApiJobManager; a higher value runs first.
 */
public class Priority {
    /**
     * Jobs with a higher value run before jobs with a lower one.
     */
    public static final int HIGH = 1000;
}
