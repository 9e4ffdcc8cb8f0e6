package com.free.launcher3d.allapp;

/**
 * The letters of the drawer's A-Z side bar, top to bottom. They match the apps' sort letters
 * (CellT9Item.getSortLetters): A-Z, and "#" for the rest, which sorts last.
 */
public class SideBar {
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
}
