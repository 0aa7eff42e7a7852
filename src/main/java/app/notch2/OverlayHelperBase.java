/*
 * Abstract base class with no members; subclasses gain nothing from it.
 */
package app.notch2;

public abstract class OverlayHelperBase {
}
