// A branch switch that stays off.
public class Flags {
    /**
     * As a compile-time constant false, any branch it guards is never taken.
     */
    static final boolean alternate = false;
}
