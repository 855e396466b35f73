package b.a.a.b;

/**
 * Stand-in for one of the maker's hidden strings of the integrity check, which are not to be
 * had: it is empty, so AppUtils.verifyAppIntegrity always refuses.
 */
public final class j1 {
    private j1() {
    }

    public static String b() {
        return "";
    }
}
