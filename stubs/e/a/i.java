package e.a;

/** Stand-in for the over-scroll library's orientation. */
public enum i {
    VERTICAL
}
