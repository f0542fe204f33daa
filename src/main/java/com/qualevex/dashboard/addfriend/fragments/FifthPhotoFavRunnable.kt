/*
 * Sends the favourite value held in sixIsFav through the listener's fragment when posted.
 */
package com.qualevex.dashboard.addfriend.fragments

import kotlin.jvm.internal.Ref

class FifthPhotoFavRunnable(private val owner:FifthPhotoClickListener,private val sixIsFav: Ref.ObjectRef<String>):Runnable
{

    override fun run() {

        owner.fragment.FavSixphotoPic(sixIsFav.element)
    }

}
