package com.norvaza.mjassist.auth

/** 与服务器约定的统一响应（{ok,code,error, ...}）。 */
data class AuthResult(
    val ok: Boolean = false,
    val code: String = "",
    val error: String = "",
    val token: String = "",
    val username: String = "",
    val expireAt: Long = 0L,
    val daysLeft: Int = 0
)
