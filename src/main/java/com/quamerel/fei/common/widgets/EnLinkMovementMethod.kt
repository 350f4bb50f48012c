package com.quamerel.fei.common.widgets

import android.text.method.LinkMovementMethod

/**
 * Makes the clickable spans of a TextView's text tappable.
 */
class EnLinkMovementMethod : LinkMovementMethod() {
    companion object {
        val instance by lazy { EnLinkMovementMethod() }
    }
}
