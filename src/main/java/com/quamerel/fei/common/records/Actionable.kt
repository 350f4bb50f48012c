package com.quamerel.fei.common.records

import java.io.Serializable

/**
 * A page's result, handed back to the page that opened it: a message to show, whether that page
 * should refresh, and a solved captcha.
 */
data class Actionable(
    val message: String?,
    val needRefresh: Boolean,
    val captchaChallenge: String?,
    val captchaAnswer: String?,
) : Serializable

class ActionableBuilder {
    var message: String? = null
    private var needRefresh = false
    private var captchaChallenge: String? = null
    private var captchaAnswer: String? = null

    fun setMessage(message: String) = apply { this.message = message }

    fun setNeedRefresh(needRefresh: Boolean) = apply { this.needRefresh = needRefresh }

    fun setCaptchaChallenge(captchaChallenge: String) = apply { this.captchaChallenge = captchaChallenge }

    fun setCaptchaAnswer(captchaAnswer: String) = apply { this.captchaAnswer = captchaAnswer }

    fun build() = Actionable(message, needRefresh, captchaChallenge, captchaAnswer)
}
