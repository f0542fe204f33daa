package com.qualevex.dashboard.addfriend.fragments

import kotlin.jvm.internal.Ref

class FriendProfileFragInitViews16Runnable(private val owner:FriendProfileFragInitViews16,private val sixIsFav: Ref.ObjectRef<String>):Runnable
{

    override fun run() {

        // Reads the ref when it runs, so it sends the value set before the post.
        owner.fragment.FavSixphotoPic(sixIsFav.element)
    }

}
