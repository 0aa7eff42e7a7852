// Local stand-in for BlurView (eightbitlab.com.blurview, Dimezis), which the registries here do not serve.
package eightbitlab.com.blurview;

/** The blur a BlurView is set up with. This stand-in blurs nothing, so it has no members. */
public interface BlurAlgorithm {
}
