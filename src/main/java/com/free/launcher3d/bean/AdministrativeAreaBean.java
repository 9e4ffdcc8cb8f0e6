package com.free.launcher3d.bean;

/**
 * A city's country or administrative area in a city search result.
 */
public class AdministrativeAreaBean {
}
