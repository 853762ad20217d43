/**
 * One of the 15 computer drivers of a race.
 */
public final class Car {
    /** dropped out of the race */
    public boolean out;
    /** the gap to the player, metres << 8, ahead when positive */
    public int distance;
    /** metres << 8 driven since the start */
    int progress;
    /** metres << 8 a tick */
    int pace;
    /** metres from the middle of the road */
    int lane;
}
