/*
 * Wraps one drawable resource id for a list row's icon.
 */
package com.quamerel.fei.ui.list.shared

import androidx.annotation.DrawableRes

class Icon(@DrawableRes val drawableRes: Int)
