package com.pelrelio.model;

/** One 4G camera's data traffic as the traffic service reports it. */
public class Data4GTraffic {
}
