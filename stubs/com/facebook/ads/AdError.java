package com.facebook.ads;

/** Stand-in for Facebook Audience Network's load error; the stand-in never fails. */
public class AdError {
}
