/*
 * Interface with no members; RadioService implements it.
 */
package net.syrorio.universalradio;

public interface RadioHost {
}
