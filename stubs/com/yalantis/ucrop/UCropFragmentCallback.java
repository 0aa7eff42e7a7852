// Local stand-in for uCrop (com.yalantis.ucrop, Yalantis), whose served versions have no UCropFragment.
package com.yalantis.ucrop;

/** What a UCropFragment reports to the activity that hosts it. */
public interface UCropFragmentCallback {

    /** True while the crop is being computed and written, false once it is done. */
    void loadingProgress(boolean showLoader);

    /** The crop's outcome: RESULT_OK with the output Uri, or UCrop.RESULT_ERROR. */
    void onCropFinish(UCropFragment.UCropResult result);
}
