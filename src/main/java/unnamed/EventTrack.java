package unnamed;

/** The six motion parameters of a simulated scene node: three offsets and three turns. */
public class EventTrack {
    public final Vector6 first = new Vector6();
    public final Vector6 second = new Vector6();
    public final Vector6 third = new Vector6();
    public final Vector6 fourth = new Vector6();
    public final Vector6 fifth = new Vector6();
    public final Vector6 sixth = new Vector6();

    public Vector6[] all() {
        // A new array each call, always in the order first to sixth. Its elements are the track's
        // own vectors, so writes through it change the track.
        return new Vector6[] { first, second, third, fourth, fifth, sixth };
    }
}
