package evletec.basic;

/**
 * Gets the ticks of the GameThread it was added to.
 */
public interface GameThreadListener {

    void timeElapsed(long time);

}
