package com.qualevex.dashboard.profile

/**
 * Request code for the social media result; keep it distinct from other request codes handled by
 * the same receiver.
 */
const val REQUEST_SOCIAL_MEDIA = 101
