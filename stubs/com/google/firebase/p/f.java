package com.google.firebase.p;

/** Stands in for the library's internal library version: a name and its version. */
public final class f {
  private final String a;
  private final String b;

  private f(String name, String version) {
    a = name;
    b = version;
  }

  public static f a(String name, String version) {
    return new f(name, version);
  }

  public String b() {
    return a;
  }

  public String c() {
    return b;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof f && a.equals(((f) o).a) && b.equals(((f) o).b);
  }

  @Override
  public int hashCode() {
    return a.hashCode() * 31 + b.hashCode();
  }
}
