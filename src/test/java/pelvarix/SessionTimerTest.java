/*
 * Plain JUnit test of the SessionTimer singleton. It backdates the private startTime and lastTime
 * fields by reflection and checks when getSessionStart keeps the session and when it replaces it.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class SessionTimerTest
{
    private final SessionTimer timer = SessionTimer.getInstance();

    @Test
    public void resetStartsASessionThatLastsUntilThirtyIdleMinutes() throws Exception
    {
        long before = System.currentTimeMillis();
        timer.resetSession();
        long start = timer.getSessionStart();
        assertTrue(start >= before);

        // Pretend the session began an hour ago and was last used just under, then just over,
        // 30 minutes ago.
        set("startTime", start - 3600000L);
        set("lastTime", System.currentTimeMillis() - 1790000L);
        // 1790000 ms is 29 min 50 s of idle time, which is under 30 minutes, so the backdated
        // start is kept.
        assertEquals(start - 3600000L, timer.getSessionStart());
        set("lastTime", System.currentTimeMillis() - 1810000L);
        // 1810000 ms is 30 min 10 s of idle time, so a new start replaces the old one, no earlier
        // than the first.
        assertTrue(timer.getSessionStart() >= start);
    }

    private void set(String name, long value) throws Exception
    {
        Field field = SessionTimer.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setLong(timer, value);
    }
}
