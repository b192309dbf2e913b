/*
 * Enumerates candidate categories, each paired with a Chinese display label.
 */
package com.welrivo.xxp.ui.lqyc

enum class CandidateType(val label: String) {
    NORMAL("普通考生"),
    SPECIAL("专项计划"),
    SPORT("体育生"),
    ART("艺术生"),
    SINGLE_DUIKOU("单招对口")
}
