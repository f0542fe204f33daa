/*
 * Handles clicks on the first of the six small profile photos. One tap shows that photo in the
 * large centre image and marks it seen; a second tap before the counters are cleared also toggles
 * its favourite flag. The tap counts live in the owner fragment, are shared with the other photo
 * listeners, and RunTimerTask zeroes them every 3 seconds. Every click ends by setting the
 * selected position to 1 and highlighting the first small circle.
 */
package com.qualevex.dashboard.addfriend.fragments

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alexvasilkov.gestures.commons.circle.CircleImageView
import com.qualevex.R
import com.qualevex.utils.CircleTransform
import com.squareup.picasso.Picasso
import com.varunest.sparkbutton.SparkButton
import kotlin.jvm.internal.Ref

class FirstPhotoClickListener(private val owner: FriendProfileFrag) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.rootView?.findViewById<TextView>(R.id.tv_tap_view_text)?.visibility = View.GONE
        // Zeroing the other photos' counters stops taps on different photos from adding up to a
        // double tap.
        owner.onclick_count_second = 0
        owner.onclick_count_third = 0
        owner.onclick_count_fourth = 0
        owner.onclick_count_fifth = 0
        owner.onclick_count_sixth = 0
        // With an empty list, only the selected image id is cleared.
        if (owner.sixphotos!!.size > 0) {
            // The counter goes 1, then 2, and is reset to 0 on reaching 2, so the outer else
            // branch below handles the first tap.
            owner.onclick_count_first++
            if (owner.onclick_count_first == 2) {
                try {
                    owner.onclick_count_first = 0
                    // Only an entry whose photo_position is "1" is shown; any other entry at
                    // sixphotos_one_position clears the centre image instead.
                    if (owner.sixphotos!!.get(owner.sixphotos_one_position).photo_position == "1") {

                        owner.sixphotos_image_id = owner.sixphotos!!.get(owner.sixphotos_one_position).image_id
                        owner.SetPicToCenterImage(
                            owner.sixphotos!!.get(owner.sixphotos_one_position).img_url,
                            owner.sixphotos!!.get(owner.sixphotos_one_position).image_id
                        )

                        // An isSeen of "0" means unseen: the red dot is hidden and SeenSixphotoPic
                        // is called.
                        if (owner.sixphotos!!.get(owner.sixphotos_one_position).isSeen == "0") {

                            owner.view!!.findViewById<ImageView>(R.id.ivfirstreddotBg)
                                .visibility = View.GONE

                            owner.SeenSixphotoPic()
                        }


                        // Toggling the favourite needs a non-empty image id, which only the
                        // display branch above sets.
                        if (owner.sixphotos_image_id != "") {
                            owner.rootView?.findViewById<SparkButton>(R.id.heart_button)?.isChecked = true
                            var sixIsFav = ""

                            // The new flag is the opposite of is_fav: "1" sends "0" at once and
                            // hides the heart, and anything else sends "1" once the heart
                            // animation has started.
                            if (owner.sixphotos!!.get(owner.sixphotos_one_position).is_fav == "1") {
                                sixIsFav = "0"
                                owner.rootView?.findViewById<SparkButton>(R.id.heart_button)?.visibility = View.GONE
                                owner.FavSixphotoPic(sixIsFav)
                            } else {
                                sixIsFav = "1"
                                owner.rootView?.findViewById<SparkButton>(R.id.heart_button)?.visibility = View.VISIBLE
                                owner.rootView?.findViewById<SparkButton>(R.id.heart_button)?.playAnimation()

                // The flag is wrapped in a Ref.ObjectRef, and FirstPhotoFavRunnable sends it 1500
                // ms later through a Handler on the current thread's looper.
                var runnable = FirstPhotoFavRunnable(owner, Ref.ObjectRef<String>().also { it.element = sixIsFav })
                Handler().postDelayed(runnable, 1500)
                            }
                        }

                    } else {
                        owner.sixphotos_image_id = ""
                        owner.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).setImageDrawable(null)
                        owner.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                            .destroyDrawingCache()

                    }
                } catch (e: Exception) {
                    // Any exception, such as sixphotos_one_position being out of range, falls back
                    // to the bundled placeholder drawn as a circle.
                    Picasso.get().load("file:///android_asset/images/ic_placeholder_icon.png")
                        .transform(CircleTransform())
                        .placeholder(R.drawable.ic_placeholder_icon)
                        .into(owner.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
                }
            } else {
                // Single tap: the photo is displayed and marked seen as above, but the favourite
                // flag is left unchanged.
                try {
                    if (owner.sixphotos!!.get(owner.sixphotos_one_position).photo_position == "1") {
                        owner.sixphotos_image_id = owner.sixphotos!!.get(owner.sixphotos_one_position).image_id
                        owner.SetPicToCenterImage(
                            owner.sixphotos!!.get(owner.sixphotos_one_position).img_url,
                            owner.sixphotos!!.get(owner.sixphotos_one_position).image_id
                        )

                        if (owner.sixphotos!!.get(owner.sixphotos_one_position).isSeen == "0") {
                            owner.view!!.findViewById<ImageView>(R.id.ivfirstreddotBg)
                                .visibility = View.GONE

                            owner.SeenSixphotoPic()
                        }
                    } else {
                        owner.sixphotos_image_id = ""
                        owner.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).setImageDrawable(null)
                        owner.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                            .destroyDrawingCache()
                    }
                } catch (e: Exception) {
                    Picasso.get().load("file:///android_asset/images/ic_placeholder_icon.png")
                        .transform(CircleTransform())
                        .placeholder(R.drawable.ic_placeholder_icon)
                        .into(owner.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
                }
            }

        } else {
            owner.sixphotos_image_id = ""
        }
        owner.sixphotos_photo_position = 1
        owner.SmallCircleBgSet(R.id.ivProfileImageFirst)
    }
}
