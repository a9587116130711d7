/*
 * Declares an empty public class in the configs package, with no fields or methods.
 */
package eu.fenvilix.mrlibcore.configs;

public class MrLibLocales {

}
