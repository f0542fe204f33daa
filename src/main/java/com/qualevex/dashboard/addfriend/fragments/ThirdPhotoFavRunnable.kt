/*
 * Deferred task that reads the shared favourite flag when run and passes it to FavSixphotoPic.
 */
package com.qualevex.dashboard.addfriend.fragments

import kotlin.jvm.internal.Ref

internal class ThirdPhotoFavRunnable(private val outer: ThirdPhotoClickListener, val sixIsFav: Ref.ObjectRef<String>) : Runnable {
                override fun run() {
                    outer.fragment.FavSixphotoPic(sixIsFav.element)
                }
            }
