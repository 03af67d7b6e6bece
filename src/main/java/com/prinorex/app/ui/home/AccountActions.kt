package com.prinorex.app.ui.home

/** Account actions: friends, password change, friend reset and sign-out. */
class AccountActions(
    val username: String,
    val isOwner: Boolean,
    val onFriends: () -> Unit,
    val changePassword: suspend (String, String) -> String?,
    val resetFriend: suspend (String) -> Result<String>,
    val signOut: () -> Unit,
)
