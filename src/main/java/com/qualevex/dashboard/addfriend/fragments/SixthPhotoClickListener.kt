/*
 * Handles taps on the sixth photo thumbnail of a friend's profile, counting consecutive taps in
 * the fragment's per-photo counters. The first tap of a pair shows the photo in the centre image
 * and marks an unseen one seen. The second tap does the same and also sets or clears its favourite
 * state, using a delayed runnable when favouriting. All state lives in the fragment: the listener
 * reads sixphotos and sixphotos_six_position, and writes the image id, the photo position and the
 * counters.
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

internal class SixthPhotoClickListener(val fragment: FriendProfileFrag) : View.OnClickListener {

    override fun onClick(v: View) {
        // The tap hint is hidden only when rootView exists, and is skipped otherwise.
        if (fragment.rootView != null) {
            val tv_tap_view_text: TextView? = fragment.rootView!!.findViewById(R.id.tv_tap_view_text)
            tv_tap_view_text?.setVisibility(View.GONE)
        }
        // Clearing the other five counters means a tap on a different photo restarts the count, so
        // only two taps in a row on this photo reach the favourite branch.
        fragment.onclick_count_first=0
        fragment.onclick_count_second=0
        fragment.onclick_count_third=0
        fragment.onclick_count_fourth=0
        fragment.onclick_count_fifth=0

        // sixphotos must be non-null here; an empty list only clears the centre image id below.
        if (fragment.sixphotos!!.size > 0) {
            fragment.onclick_count_sixth++

            // A second tap on the sixth photo toggles its favourite state
            if (fragment.onclick_count_sixth == 2) {
                try {
                    // Resetting to 0 makes the taps alternate: the count goes 1, then 2→0, then 1
                    // again, so the third tap behaves like the first.
                    fragment.onclick_count_sixth = 0
                    // Only an entry whose photo_position is "6" is shown; any other entry clears
                    // the centre image in the else branch.
                    if (fragment.sixphotos!!.get(fragment.sixphotos_six_position).photo_position == "6") {

                        fragment.sixphotos_image_id = fragment.sixphotos!!.get(fragment.sixphotos_six_position).image_id
                        fragment.SetPicToCenterImage(fragment.sixphotos!!.get(fragment.sixphotos_six_position).img_url,
                                fragment.sixphotos!!.get(fragment.sixphotos_six_position).image_id)

                        // For an unseen photo ("0"), the red dot is hidden before SeenSixphotoPic
                        // is called.
                        if (fragment.sixphotos!!.get(fragment.sixphotos_six_position).isSeen == "0") {
                            val ivsixthreddotBg: ImageView = fragment.getView()!!.findViewById(R.id.ivsixthreddotBg)
                            ivsixthreddotBg.setVisibility(View.GONE)
                            fragment.SeenSixphotoPic()
                        }
                        var `is_favorite`: String = ""
                        // Favouriting is skipped when the entry has an empty image_id.
                        if (fragment.sixphotos_image_id != "") {
                            if (fragment.rootView != null) {
                                val heart_button = fragment.rootView!!.findViewById<SparkButton>(R.id.heart_button);
                                heart_button?.setChecked(true);
                            }
                            // If the photo is already a favourite ("1"), the heart is hidden and
                            // FavSixphotoPic receives "0" at once, with no delay.
                            if (fragment.sixphotos!!.get(fragment.sixphotos_six_position).is_fav == "1") {
                                if (fragment.rootView != null) {
                                    val heart_button = fragment.rootView!!.findViewById<SparkButton>(R.id.heart_button);
                                    heart_button?.setVisibility(View.GONE);
                                }
                                `is_favorite` = "0"
                                fragment.FavSixphotoPic(`is_favorite`)
                            } else {
                                `is_favorite` = "1"
                                if (fragment.rootView != null) {
                                    val heart_button = fragment.rootView!!.findViewById<SparkButton>(R.id.heart_button);
                                    heart_button?.setVisibility(View.VISIBLE);
                                }
                                if (fragment.rootView != null) {
                                    val heart_button = fragment.rootView!!.findViewById<SparkButton>(R.id.heart_button);
                                    heart_button?.playAnimation();

                                }
                                // If the photo is not yet a favourite, the heart is shown and
                                // animated, and "1" is handed to SixthPhotoFavRunnable after 1500
                                // ms inside a Ref.ObjectRef holder. Handler() binds to the calling
                                // thread's looper, which is the main thread for a click.
                                val handler = Handler()
                                val delayedRunnable = SixthPhotoFavRunnable(this, Ref.ObjectRef<String>().also { it.element = `is_favorite` })
                                handler.postDelayed(delayedRunnable, 1500)
                            }
                        }
                    } else {
                        // When there is no matching entry, the id is cleared and the centre
                        // image's drawable is removed.
                        fragment.sixphotos_image_id = ""
                        fragment.getView()!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                                .setImageDrawable(null)
                        fragment.getView()!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                                .destroyDrawingCache()
                    }
                } catch (ex: Exception) {
                    // Any exception in the branch, such as an index past the end of sixphotos or a
                    // null view, falls back to the placeholder asset in the centre image.
                    val load_photo = "file:///android_asset/images/ic_placeholder_icon.png"
                    Picasso.get().load(load_photo).transform(CircleTransform()).placeholder(R.drawable.ic_placeholder_icon).into(fragment.getView()!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
                }
            } else {
                // The first tap of a pair shows the photo and marks it seen, but leaves the
                // favourite state alone.
                try {
                    if (fragment.sixphotos!!.get(fragment.sixphotos_six_position).photo_position == "6") {
                        fragment.sixphotos_image_id = fragment.sixphotos!!.get(fragment.sixphotos_six_position).image_id
                        fragment.SetPicToCenterImage(fragment.sixphotos!!.get(fragment.sixphotos_six_position).img_url,
                                fragment.sixphotos!!.get(fragment.sixphotos_six_position).image_id)
                        if (fragment.sixphotos!!.get(fragment.sixphotos_six_position).isSeen == "0") {
                            val ivsixthreddotBg: ImageView = fragment.getView()!!.findViewById(R.id.ivsixthreddotBg)
                            ivsixthreddotBg.setVisibility(View.GONE)
                            fragment.SeenSixphotoPic()
                        }
                    } else {
                        fragment.sixphotos_image_id = ""
                        fragment.getView()!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                                .setImageDrawable(null)
                        fragment.getView()!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                                .destroyDrawingCache()
                    }
                } catch (e: Exception) {
                    val load_photo = "file:///android_asset/images/ic_placeholder_icon.png"
                    Picasso.get().load(load_photo).transform(CircleTransform()).placeholder(R.drawable.ic_placeholder_icon).into(fragment.getView()!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
                }
            }
        } else {
            fragment.sixphotos_image_id = ""
        }
        // Runs on every tap, whichever branch was taken, recording position 6 and passing the
        // sixth thumbnail's view id to SmallCircleBgSet.
        fragment.sixphotos_photo_position = 6
        fragment.SmallCircleBgSet(R.id.ivProfileImageSixth)
    }
}
