/*
 * Contact record whose fields all have defaults, so ContactModel() is valid and contactId starts
 * null.
 */
package com.zentenix.notchscreenview.Models

data class ContactModel(
    val contactId: Long? = null,
    val name: String? = "",
    val phoneNumber: String? = "",
    val photoUri: String? = "",
    val isEditContact: Boolean = false
)
