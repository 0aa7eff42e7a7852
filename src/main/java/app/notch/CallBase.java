/*
 * Empty abstract base class; subclasses inherit no fields or behaviour from it.
 */
package app.notch;

public abstract class CallBase {
}
