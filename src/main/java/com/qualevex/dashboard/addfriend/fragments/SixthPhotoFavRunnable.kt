/*
 * Calls FavSixphotoPic on the owner's fragment with sixIsFav's current element when run.
 */
package com.qualevex.dashboard.addfriend.fragments

import kotlin.jvm.internal.Ref

internal class SixthPhotoFavRunnable(private val owner: SixthPhotoClickListener,private val sixIsFav: Ref.ObjectRef<String>):Runnable
{

    override fun run() {

        owner.fragment.FavSixphotoPic(sixIsFav.element)
    }

}
