/*
 * Social networks; Gson maps these by their exact uppercase constant names.
 */
package com.qualevex.data

enum class SocialMedia {
    FACEBOOK,
    TWITTER,
    INSTAGRAM
}
