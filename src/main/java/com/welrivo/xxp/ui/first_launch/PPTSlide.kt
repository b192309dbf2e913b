/*
 * Holds the title, description and Int icon of one slide.
 */
package com.welrivo.xxp.ui.first_launch

data class PPTSlide(val title: String, val desc: String, val icon: Int)
