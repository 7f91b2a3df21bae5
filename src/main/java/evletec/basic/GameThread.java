package evletec.basic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One background daemon thread that calls each listener's timeElapsed about every period, until
 * the listener is removed.
 */
public class GameThread implements Runnable {

    /**
     * Period and time of the last tick, in milliseconds, of every listener.
     */
    private static final Map<GameThreadListener, long[]> listeners =
            new ConcurrentHashMap<GameThreadListener, long[]>();
    private static Thread thread;

    /**
     * A listener that is already there keeps ticking with the new period.
     */
    public static synchronized void addGameThreadListener(GameThreadListener listener, int period) {
        long[] timing = listeners.get(listener);
        if (timing != null) {
            timing[0] = period;
        } else {
            listeners.put(listener, new long[] {period, System.currentTimeMillis()});
        }
        if (thread == null) {
            thread = new Thread(new GameThread(), "GameThread");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public static void removeGameThreadListener(GameThreadListener listener) {
        listeners.remove(listener);
    }

    public void run() {
        while (true) {
            long now = System.currentTimeMillis();
            for (Map.Entry<GameThreadListener, long[]> entry : listeners.entrySet()) {
                long[] timing = entry.getValue();
                if (now - timing[1] >= timing[0] && listeners.containsKey(entry.getKey())) {
                    timing[1] = now;
                    try {
                        entry.getKey().timeElapsed(now);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }
}
