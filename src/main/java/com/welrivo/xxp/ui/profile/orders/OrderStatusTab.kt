/*
 * Pairs an order status key with the text shown on its tab.
 */
package com.welrivo.xxp.ui.profile.orders

data class OrderStatusTab(val key: String, val text: String)
