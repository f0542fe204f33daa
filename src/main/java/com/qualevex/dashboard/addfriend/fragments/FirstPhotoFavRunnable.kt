/*
 * Runnable that passes a held flag to owner.FavSixphotoPic, reading the Ref's element only when it
 * runs.
 */
package com.qualevex.dashboard.addfriend.fragments

import kotlin.jvm.internal.Ref

class FirstPhotoFavRunnable(
    private val owner: FriendProfileFrag,
    private val sixIsFav: Ref.ObjectRef<String>
                         ) : Runnable {
    override fun run() {
        owner.FavSixphotoPic(sixIsFav.element)
    }
}
