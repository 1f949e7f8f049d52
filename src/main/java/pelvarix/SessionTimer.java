/*
 * Tracks the session start time in a process-wide singleton. Each getSessionStart call either
 * continues the current session or opens a new one after more than 30 minutes of inactivity, and
 * resetSession forces a new one.
 */
package pelvarix;

public class SessionTimer
{
    private long startTime = 0;
    private long lastTime = 0;

    private static SessionTimer instance = new SessionTimer();

    private SessionTimer() {
        startTime = lastTime = System.currentTimeMillis();
    }

    public static SessionTimer getInstance() {
        return instance;
    }

    // Starts a new session when more than 30 minutes passed since the last call
    public synchronized long getSessionStart()
    {
        long currTime = System.currentTimeMillis();

        // With the last call at 0 and this call at 1,800,001 ms, a new session starts; at exactly
        // 1,800,000 ms the old start is kept.
        if (currTime - this.lastTime > 1800000L)
        {
            this.startTime = currTime;
        }
        this.lastTime = currTime;
        return this.startTime;
    }

    public synchronized void resetSession() {
        this.startTime = this.lastTime = System.currentTimeMillis();
    }
}
