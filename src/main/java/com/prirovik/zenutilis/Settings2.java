/*
 * Global mutable width and height values, shared as plain static fields.
 */
package com.prirovik.zenutilis;

public class Settings2 {
    public static int width;
    public static int height;
}
