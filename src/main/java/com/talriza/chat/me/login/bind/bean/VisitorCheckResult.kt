/*
 * Mutable holder that pairs an integer code with a boolean data flag.
 */
package com.talriza.chat.me.login.bind.bean

import androidx.annotation.Keep

@Keep
data class VisitorCheckResult(var code:Int,var data:Boolean)
