package com.seltavik.ld.lang.core;

/**
 * LANGUAGE_NAME is static but not final, so any code can reassign it at run time.
 */
public class LanguageConstants {
    /** The language this app teaches. */
    public static String LANGUAGE_NAME = "Haitian Creole";
}
