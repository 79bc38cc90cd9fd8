package com.pelrelio.model;

/** A service answer as Gson reads it, wrapping its payload of type T. */
public class NetData<T> {
}
