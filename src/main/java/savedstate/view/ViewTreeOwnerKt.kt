/*
 * Stores a saved-state registry owner on a view under the AndroidX view-tree tag; passing null
 * clears it.
 */
package savedstate.view

import android.view.View
import androidx.savedstate.R
import androidx.savedstate.SavedStateRegistryOwner

fun View.setRegistryOwner(owner: SavedStateRegistryOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
