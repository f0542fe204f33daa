/*
 * Receives a Glide-loaded user image and turns it into a map marker. The image is resized into an
 * inflated marker layout, rendered to a bitmap and placed at the user's coordinates, along with a
 * gender-coloured circle sized by rank. The circle is passed to the fragment's pulsating
 * animation, and the marker is mapped to the user and animator. Drawables that are not bitmaps are
 * ignored.
 */
package com.qualevex.dashboard.map

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.qualevex.R
import com.qualevex.data.Gender
import com.qualevex.data.User
import com.qualevex.utils.resize
import com.qualevex.utils.toBitmap

import kotlin.jvm.internal.Ref

class MarkerTarget(private val user: User, private val fragment: MapFragment, private val counter: Ref.IntRef, private val googleMap: GoogleMap?) : SimpleTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        if (resource is BitmapDrawable) {
            val view = fragment.layoutInflater.inflate(R.layout.map_marker, null)
            val bitmap = resource.bitmap
            val resizedBitmap = bitmap.resize(100, 100)
            val friendPic = view.findViewById<ImageView>(R.id.friendPic)
            friendPic.setImageBitmap(resizedBitmap)
            // The arrow image shows only when discloseLocation is exactly the string "true"; any
            // other value, including different casing, hides it.
            if ((user.discloseLocation == "true")) {
                val netarrowView = view.findViewById<ImageView>(R.id.friendPic1)
                netarrowView.visibility = View.VISIBLE
            } else {
                val netarrowView = view.findViewById<ImageView>(R.id.friendPic1)
                netarrowView.visibility = View.GONE
            }
            val markerBitmap = view.toBitmap()
            // Coordinates that cannot be parsed fall back to 0.0, so a bad latitude places the
            // marker on the equator.
            val latLng = LatLng(user.latitude.toDoubleOrNull() ?: 0.0, user.longitude.toDoubleOrNull() ?: 0.0)
            val marker = googleMap?.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)).flat(true).anchor(0.5f, 0.5f).title(user.userName))
            // A rank that cannot be parsed defaults to 1; the circle radius is rank times two
            // metres, so rank 5 gives 10 m.
            val rank = user.rank.toIntOrNull() ?: 1
            val gender = user.gender
            // Any gender other than MALE gets the pink fill and stroke.
            val circle = googleMap?.addCircle(CircleOptions()
                    .center(latLng)
                    .radius((rank * 2).toDouble())
                    .fillColor(if (gender == Gender.MALE) android.graphics.Color.argb(50, 25, 98, 196) else android.graphics.Color.argb(50, 253, 83, 253))
                    .strokeColor(if (gender == Gender.MALE) android.graphics.Color.rgb(25, 98, 196) else android.graphics.Color.rgb(253, 83, 253))
                    .strokeWidth(1f))
            val animator = fragment.addPulsatingEffect(latLng, circle, null, rank.toFloat())
            // With a null googleMap, both marker and circle are null and the entry is stored under
            // a null key.
            fragment.markerDetailsUser[marker] = Pair(user, animator);
        }
    }
}
