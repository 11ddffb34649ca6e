/*
 * Holds the app's C2D_MESSAGE permission name as a constant, reachable as
 * Manifest.permission.C2D_MESSAGE.
 */
package com.qualetor.chercheunpro;

/**
 * Description Manifest
 */
public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.qualetor.chercheunpro.permission.C2D_MESSAGE";
    }
}
