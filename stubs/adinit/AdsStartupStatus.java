/*
 * Stand-in for the newer ads SDK's initialization status: the ads initializer stand-in hands one
 * to its listener; it carries nothing.
 */
package adinit;

public class AdsStartupStatus {
}
