package com.google.firebase.m;

/** Stands in for the library's internal heartbeat consumer: a library that receives heartbeats. */
public interface e_2 {}
