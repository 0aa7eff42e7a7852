/*
 * Contact record where every field has a default, so a no-argument constructor call is valid.
 */
package com.zentenix.notchscreenviex.Models

data class ContactModel(
    val contactId: Long? = null,
    val name: String? = "",
    val phoneNumber: String? = "",
    val photoUri: String? = "",
    val isEditContact:Boolean = false
)
