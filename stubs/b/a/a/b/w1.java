package b.a.a.b;

/**
 * Stand-in for one of the maker's hidden strings of the integrity check, which are not to be
 * had: it is empty, so AppUtils.verifyAppIntegrity always refuses.
 */
public final class w1 {
    private w1() {
    }

    public static String M0() {
        return "";
    }
}
