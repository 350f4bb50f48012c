package com.quamerel.fei.common.helpers

/**
 * The pages BaseActivity can show; a PageContext names one of them.
 */
enum class PageType {
    SETTINGS_DATA,
    SETTINGS_EXPORT_DATA,
    QUESTION_AND_ANSWER,
    RSA_KEY_PAIRS,
    CUSTOM_CAPTCHA,
    TEST_CAPTCHA,
    SUBMISSION,
    AUTHENTICATION,
}

/**
 * Where a page's content comes from.
 */
enum class Source {
    FEI,
}
