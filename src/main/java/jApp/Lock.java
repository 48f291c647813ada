package jApp;

/**
 * A simple binary lock that may be released by any thread.
 */
public class Lock {
    private boolean m_Locked = false;

    /** Takes the lock if it is free; returns false at once if it is not. */
    public synchronized boolean lock() {
        if (m_Locked)
            return false;
        m_Locked = true;
        return true;
    }

    /** Waits until the lock is free, then takes it. */
    public synchronized void lockAndWait() {
        boolean interrupted = false;
        while (m_Locked) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        m_Locked = true;
        if (interrupted)
            Thread.currentThread().interrupt();
    }

    public synchronized void release() {
        m_Locked = false;
        notifyAll();
    }
}
