/*
 * Handles taps on the fifth small photo of a FriendProfileFrag, and keeps all of its state on that
 * fragment. A first tap shows the photo in the centre circle and marks it seen. A second tap in a
 * row does the same, then flips the photo's favourite flag. Unfavouriting is sent at once, while
 * favouriting is sent through FifthPhotoFavRunnable 1500 ms later. Any exception puts a
 * placeholder in the centre circle.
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

class FifthPhotoClickListener(val fragment: FriendProfileFrag) : View.OnClickListener {

    override fun onClick(v: View) {

        // Hides the tap hint on every tap; the ?. calls skip this when rootView or the view is
        // missing.
        fragment.rootView?.findViewById<TextView>(R.id.tv_tap_view_text)?.visibility=View.GONE
        // Zeroing the other counters breaks any half-finished double tap: fifth, fourth, then
        // fifth again leaves onclick_count_fifth at 1, not 2.
        fragment.onclick_count_first = 0
        fragment.onclick_count_second = 0
        fragment.onclick_count_third = 0
        fragment.onclick_count_fourth = 0
        fragment.onclick_count_sixth = 0

        // sixphotos must be non-null here, or !! throws outside the try blocks; an empty list only
        // clears the selected image id.
        if (fragment.sixphotos!!.size > 0) {
            fragment.onclick_count_fifth= fragment.onclick_count_fifth+1
            // A second tap on the fifth photo toggles its favourite state
            if (fragment.onclick_count_fifth==2){

                try {
                    // Reset first so a third tap starts a new pair and is handled as a single tap.
                    fragment.onclick_count_fifth=0

                    // The entry is used only when its photo_position is "5"; an index past the
                    // list end throws into the catch below.
                    if (fragment.sixphotos!!.get(fragment.sixphotos_five_position)
                            .photo_position.equals("5")
                    ) {
                        // Stored before the Seen and Fav calls, which take no image id argument.
                        fragment.sixphotos_image_id = fragment.sixphotos!![fragment.sixphotos_five_position].image_id

                        fragment.SetPicToCenterImage(
                            fragment.sixphotos!![fragment.sixphotos_five_position].img_url,
                            fragment.sixphotos!![fragment.sixphotos_five_position].image_id
                        )
                        // isSeen "0" means unseen: the red dot is hidden and SeenSixphotoPic is
                        // called, but the local entry's isSeen stays unchanged.
                        if (fragment.sixphotos!![fragment.sixphotos_five_position].isSeen.equals("0")) {

                            fragment.view!!.findViewById<ImageView>(R.id.ivfifthreddotBg).visibility=View.GONE

                            fragment.SeenSixphotoPic()
                        }


                        if (!fragment.sixphotos_image_id.equals("")) {
                            fragment.rootView?.findViewById<SparkButton>(R.id.heart_button)?.setChecked(true)

                            // A holder rather than a plain local, so the posted runnable reads the
                            // value set below.
                            val sixIsFav = Ref.ObjectRef<String>()
                            sixIsFav.element = ""

                            // The new value inverts is_fav: "1" becomes "0", which is sent at once
                            // with the heart hidden; anything else becomes "1".
                            if (fragment.sixphotos!![fragment.sixphotos_five_position].is_fav.equals("1")) {
                                sixIsFav.element = "0"
                                fragment.rootView?.findViewById<SparkButton>(R.id.heart_button)?.visibility =
                                    View.GONE
                                fragment.FavSixphotoPic(sixIsFav.element)

                            } else {
                                sixIsFav.element = "1"
                                fragment.rootView?.findViewById<SparkButton>(R.id.heart_button)?.visibility =
                                    View.VISIBLE
                                fragment.rootView?.findViewById<SparkButton>(R.id.heart_button)?.playAnimation()
                                // onClick runs on the main thread, so this Handler posts there;
                                // FavSixphotoPic gets "1" after 1500 ms.
                                Handler().postDelayed(FifthPhotoFavRunnable(this, sixIsFav), 1500)


                            }

                        }

                    } else {
                        fragment.sixphotos_image_id = ""
                        fragment.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).setImageDrawable(
                            null
                        )
                        fragment.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).destroyDrawingCache()
                    }

                } catch (e: Exception) {
                    // Shows the asset placeholder cropped to a circle.
                    Picasso.get()
                        .load("file:///android_asset/images/ic_placeholder_icon.png")
                        .transform(CircleTransform())
                        .placeholder(R.drawable.ic_placeholder_icon)
                        .into(fragment.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
                }

            }
            else {
                // Single tap: same display and seen steps, with the favourite state untouched.
                try {

                    if (fragment.sixphotos!!.get(fragment.sixphotos_five_position)
                            .photo_position.equals("5")
                    ) {
                        fragment.sixphotos_image_id = fragment.sixphotos!![fragment.sixphotos_five_position].image_id
                        fragment.SetPicToCenterImage(
                            fragment.sixphotos!![fragment.sixphotos_five_position].img_url,
                            fragment.sixphotos!![fragment.sixphotos_five_position].image_id
                        )
                        if (fragment.sixphotos!![fragment.sixphotos_five_position].isSeen.equals("0")) {

                            fragment.view!!.findViewById<ImageView>(R.id.ivfifthreddotBg).visibility=View.GONE

                            fragment.SeenSixphotoPic()
                        }
                    } else {

                        fragment.sixphotos_image_id = ""
                        fragment.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).setImageDrawable(
                            null
                        )
                        fragment.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).destroyDrawingCache()
                    }


                } catch (e: Exception) {
                    Picasso.get()
                        .load("file:///android_asset/images/ic_placeholder_icon.png")
                        .transform(CircleTransform())
                        .placeholder(R.drawable.ic_placeholder_icon)
                        .into(fragment.view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
                }
            }

        } else {
            fragment.sixphotos_image_id = ""
        }

        ////////////Get Set All 6 Photo FULL VIEW/////////////////

        fragment.sixphotos_photo_position = 5

        // Runs on every tap, even with an empty list, after the position is set to 5.
        fragment.SmallCircleBgSet(R.id.ivProfileImageFifth)
    }
}
