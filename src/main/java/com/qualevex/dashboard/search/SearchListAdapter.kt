package com.qualevex.dashboard.search

/**
 * View type ids; each must differ from the others.
 */
const val ITEM_TYPE_SUBHEADER       = 0

const val ITEM_TYPE_BUSINESS        = 1
const val ITEM_TYPE_USER            = 2


/**
 * Blank variants for the business and user sections.
 */
const val ITEM_TYPE_BUSINESS_BLANK  = 3
const val ITEM_TYPE_USER_BLANK      = 4
