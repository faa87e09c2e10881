package me.welretor.offline;

/**
 * A queue of tasks kept in storage so they survive restarts (the lead upload queue).
 */
public interface PerisitantTask<T> {

    void add(T task);

    void remove(T task);

    /**
     * Returns 0 for an empty queue; peek does not remove the task.
     */
    int size();

    T peek();
}
